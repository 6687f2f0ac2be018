/*
 * Holds the licenses parsed from one file, keyed by product name in a TreeMap. getLicenses
 * therefore iterates in name order, and adding a license for a product already present replaces
 * it.
 */
package com.norvarex.license;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class Licenses {

    Logger log = Logger.getLogger(getClass());

    public Map<String, License> licenses = new TreeMap<String, License>();

    public void addLicense(License license) {

        log.debug("Adding license for " + license.getProductName() + ".");

        licenses.put(license.getProductName(), license);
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
}
