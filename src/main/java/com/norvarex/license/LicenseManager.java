/*
 * Keeps known licenses keyed by product name and checks whether a license is genuine. loadLicenses
 * only parses a file through the shared LicenseReader, and the caller must pass the returned
 * Licenses to addLicenses to register them. isValid decodes the hex license key and compares it
 * byte by byte with the LicenseUtil.hash digest of the license's text.
 */
package com.norvarex.license;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class LicenseManager {

    Logger log = Logger.getLogger(getClass());

    public static final LicenseManager instance = new LicenseManager();

    /**
     * The TreeMap keeps getLicenses in product-name order, and adding a second license for the
     * same product replaces the first.
     */
    public Map<String, License> licenses = new TreeMap<String, License>();

    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    LicenseReader licenseReader = new LicenseReader();

    public static LicenseManager getInstance() {
        return instance;
    }

    public Licenses loadLicenses(String filename) throws Exception {

        return loadLicenses(new File(filename));
    }

    public Licenses loadLicenses(File file) throws Exception {

        return licenseReader.read(file);
    }

    public void addLicense(License license) {
        licenses.put(license.getProductName(), license);
    }

    public void addLicenses(Licenses licenses) {

        for (License license : licenses.getLicenses()) {
            addLicense(license);
        }
    }

    public License getLicense(String product) {
        return licenses.get(product);
    }

    public void removeLicense(String product) {
        licenses.remove(product);
    }

    public Collection<License> getLicenses() {
        return licenses.values();
    }

    public boolean isValid(String productName) throws Exception {

        License license = getLicense(productName);
        if (license == null) {
            // An unknown product is reported by an exception rather than by returning false.
            throw new Exception("Missing license: " + productName);
        }

        return isValid(license);
    }

    public boolean isValid(License license) throws Exception {

        if (license == null) {
            throw new Exception("Missing license.");
        }

        // Decode license key.
        byte[] keyBytes = LicenseUtil.decode(license.getLicenseKey());

        // Calculate hash on the license text.
        byte[] licenseBytes = license.toString().getBytes();
        // The hashed text is whatever License.toString produces, encoded with the platform default
        // charset, so any change to that output changes which keys match.
        byte[] hashBytes = LicenseUtil.hash(licenseBytes);

        // Compare license key with the hash.
        if (keyBytes.length != hashBytes.length) return false;

        for (int i=0; i<keyBytes.length; i++) {
            if (keyBytes[i] != hashBytes[i]) return false;
        }

        // If hash matches, license is valid.
        return true;
    }
}
