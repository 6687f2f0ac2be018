/*
 * Serializes the licenses held by a LicenseManager into a pretty-printed XML document with dom4j.
 * write(String) opens a file and delegates to write(Writer), which emits the XML declaration and a
 * licenses DOCTYPE, then the tree from createElement. That tree has one license child per license,
 * in the order the manager's getLicenses returns them.
 */
package com.norvarex.license;

import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

public class LicenseWriter {

    Logger log = Logger.getLogger(getClass());

    LicenseManager licenseManager;

    public LicenseWriter(LicenseManager licenseManager) throws Exception {
        this.licenseManager = licenseManager;
    }

    public void write(String filename) throws Exception {

        log.debug("Writing licenses into "+filename+".");
        FileWriter writer = new FileWriter(filename);
        write(writer);
        writer.close();
    }

    public void write(Writer writer) throws Exception {

        OutputFormat format = OutputFormat.createPrettyPrint();
        // Trimming is off so text values such as parameter values are written exactly as given,
        // whitespace included.
        format.setTrimText(false);
        XMLWriter xmlWriter = new XMLWriter(writer, format);

        xmlWriter.startDocument();
        xmlWriter.startDTD("licenses", "-//Examplesoft/DTD License 1.0//EN", "http://www.vendor.example/dtd/license.dtd");
        xmlWriter.write(createElement());
        xmlWriter.close();
    }

    public Element createElement() throws Exception {

        // The root element is named licenses, matching the DOCTYPE root declared in write.
        Element element = new DefaultElement("licenses");

        for (License license : licenseManager.getLicenses()) {
            createElement(element, license);
        }

        return element;
    }

    public void createElement(Element parent, License license) throws Exception {

        log.debug("Writing license for "+license.getProductName()+".");

        Element licenseElement = parent.addElement("license");
        // Product name and version are always written, while the other fields get an element only
        // when non-null.
        licenseElement.addElement("product-name").addText(license.getProductName());
        licenseElement.addElement("product-version").addText(license.getProductVersion());

        Date createDate = license.getCreateDate();
        if (createDate != null) {
            // Creation and expiry dates are both formatted with License.DATE_FORMAT.
            licenseElement.addElement("create-date").addText(License.DATE_FORMAT.format(createDate));
        }

        Date expiryDate = license.getExpiryDate();
        if (expiryDate != null) {
            licenseElement.addElement("expiry-date").addText(License.DATE_FORMAT.format(expiryDate));
        }

        String licensee = license.getLicensee();
        if (licensee != null) {
            licenseElement.addElement("licensee").addText(licensee);
        }

        String licenseKey = license.getLicenseKey();
        if (licenseKey != null) {
            licenseElement.addElement("license-key").addText(licenseKey);
        }

        Map<String,String> parameters = license.getParameters();
        // Each parameter becomes a parameter element holding param-name and param-value, in the
        // map's iteration order, and getParameters must not return null.
        for (String name : parameters.keySet()) {
            String value = parameters.get(name);

            Element parameter = licenseElement.addElement("parameter");
            parameter.addElement("param-name").addText(name);
            parameter.addElement("param-value").addText(value);
        }
    }

}
