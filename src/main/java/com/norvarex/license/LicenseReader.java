/*
 * Turns license XML files into Licenses objects using a Commons Digester built from rule and DTD
 * resources found through the class loader. read pushes an empty Licenses as the root object so
 * the rules can fill it. resolveEntity hands back the bundled DTD for every external entity.
 */
package com.norvarex.license;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LicenseReader implements EntityResolver {

    Logger log = Logger.getLogger(getClass());

    URL dtdUrl;
    URL digesterUrl;
    Digester digester;

    public LicenseReader() {

        ClassLoader cl = getClass().getClassLoader();
        dtdUrl = cl.getResource("com/norvarex/license/license.dtd");
        digesterUrl = cl.getResource("com/norvarex/license/license-digester-rules.xml");

        digester = DigesterLoader.createDigester(digesterUrl);
        digester.setEntityResolver(this);
        digester.setValidating(true);
        digester.setClassLoader(cl);
    }

    public Licenses read(String filename) throws Exception {
        return read(new File(filename));
    }

    public Licenses read(File file) throws Exception {

        log.debug("Loading licenses from "+file.getAbsolutePath()+".");

        Licenses licenses = new Licenses();

        digester.push(licenses);
        digester.parse(file);
        digester.pop();

        return licenses;
    }

    //-- EntityResolver methods.

    public InputSource resolveEntity(
            String publicId,
            String systemId)
            throws IOException {

        // publicId and systemId are ignored, so whatever DOCTYPE a file names, validation uses the
        // bundled DTD.
        return new InputSource(dtdUrl.openStream());
    }

}
