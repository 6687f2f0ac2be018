/*
 * Loads an existing license file into the shared manager before issuing, so the rewrite keeps
 * earlier products and replaces any license with the same product name. Each line printed shows
 * the values read back from the file, not the ones built in memory.
 */
package example;

import java.io.File;
import java.util.Calendar;

import com.norvarex.license.License;
import com.norvarex.license.LicenseManager;
import com.norvarex.license.LicenseUtil;
import com.norvarex.license.LicenseWriter;
import com.norvarex.license.Licenses;

/**
 * Example caller of the license library: issues a license for a product into a license file,
 * then prints every license in the file and whether it is valid.
 * Usage: LicenseExample <license file> <product>
 */
public class LicenseExample {

    public static void main(String[] args) throws Exception {

        // Both arguments are required; a missing one throws ArrayIndexOutOfBoundsException.
        String filename = args[0];
        LicenseManager licenseManager = LicenseManager.getInstance();

        // On a first run the file is absent and the manager starts with no loaded licenses.
        if (new File(filename).exists()) {
            licenseManager.addLicenses(licenseManager.loadLicenses(filename));
        }

        Calendar calendar = Calendar.getInstance();
        License license = new License();
        license.setProductName(args[1]);
        license.setProductVersion("1.0");
        license.setLicensee("Example User");
        license.setCreateDate(calendar.getTime());
        calendar.add(Calendar.YEAR, 1);
        // Created now and expires one year later; the time of day is dropped in the text, so the
        // key matches the license as read back.
        license.setExpiryDate(calendar.getTime());
        license.addParameter("users", "5");
        // Hashed after the parameter is added, since parameters are part of the hashed text.
        license.setLicenseKey(LicenseUtil.encode(LicenseUtil.hash(license.toString().getBytes())));
        licenseManager.addLicense(license);

        new LicenseWriter(licenseManager).write(filename);

        Licenses licenses = licenseManager.loadLicenses(filename);
        for (License l : licenses.getLicenses()) {
            String expiryDate = l.getExpiryDate() == null ? null : License.DATE_FORMAT.format(l.getExpiryDate());
            System.out.println(l.getProductName() + " " + l.getProductVersion() + ", licensee: " + l.getLicensee()
                    + ", expires: " + expiryDate + ", parameters: " + l.getParameters()
                    + ", valid: " + licenseManager.isValid(l));
        }
    }
}
