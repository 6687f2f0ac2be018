/*
 * Holds one product license as a mutable bean and renders every field except the key as line-based
 * text; the tests and the example hash that text and hex-encode it to make the license key. Dates
 * are kept as Date values but enter and leave the text through the shared MM/dd/yyyy DATE_FORMAT.
 * Parameters sit in a name-sorted map, so the text, and with it the key, doesn't depend on the
 * order they were added.
 */
package com.norvarex.license;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class License {

    /**
     * Keeps only month, day and year, so any time of day is dropped when formatting, and parsed
     * text such as "01/15/2026" becomes midnight of that day in the default time zone.
     */
    public static DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");

    String productName;
    String productVersion;
    Date createDate;
    Date expiryDate;
    String licensee;
    String licenseKey;
    Map<String, String> parameters = new TreeMap<String, String>();

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    // Called by the digester rules with the text of the file.
    public void setCreateDate(String createDate) throws ParseException {
        // Throws ParseException when the text doesn't begin with a date in the MM/dd/yyyy pattern.
        this.createDate = DATE_FORMAT.parse(createDate);
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    // Called by the digester rules with the text of the file.
    public void setExpiryDate(String expiryDate) throws ParseException {
        this.expiryDate = DATE_FORMAT.parse(expiryDate);
    }

    public String getLicensee() {
        return licensee;
    }

    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * A repeated name replaces the earlier value, so the map never holds two entries for one name.
     */
    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    String format(Date date) {
        // A null date gives null, which StringBuilder appends as the text "null", so an unset date
        // still yields a fixed line such as "Created: null".
        return date == null ? null : DATE_FORMAT.format(date);
    }

    /**
     * The license text that the license key is the hash of: every field but the key.
     */
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("Product: ").append(productName).append("\n");
        sb.append("Version: ").append(productVersion).append("\n");
        sb.append("Created: ").append(format(createDate)).append("\n");
        sb.append("Expires: ").append(format(expiryDate)).append("\n");
        sb.append("Licensee: ").append(licensee).append("\n");

        // Keys come back in sorted order, so edition=pro is written before users=5 whichever was
        // added first.
        for (String name : parameters.keySet()) {
            sb.append("Parameter: ").append(name).append("=").append(parameters.get(name)).append("\n");
        }

        return sb.toString();
    }
}
