/*
 * JUnit tests for the license library: issuing licenses keyed by the hex-encoded hash of their
 * text, writing them to XML with LicenseWriter and reading them back through LicenseManager,
 * checking validity, keeping licenses by product name, and the LicenseUtil helpers for hex coding,
 * RSA encryption and password key wrapping. The validity tests show that changing any field
 * covered by License.toString after the key is set makes isValid return false.
 */
package com.norvarex.license;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTest {

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so written license files
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Leaves both dates null and allows a null licensee; the key is set last because any field
     * changed after hashing leaves the key stale.
     */
    static License issue(String product, String licensee) throws Exception {
        License license = new License();
        license.setProductName(product);
        license.setProductVersion("2.1");
        license.setLicensee(licensee);
        license.setLicenseKey(LicenseUtil.encode(LicenseUtil.hash(license.toString().getBytes())));
        return license;
    }

    @Test
    public void writeReadBackAndValidate() throws Exception {
        LicenseManager manager = new LicenseManager();
        License editor = new License();
        editor.setProductName("Editor");
        editor.setProductVersion("1.0");
        editor.setCreateDate("01/15/2026");
        editor.setExpiryDate("12/31/2027");
        editor.setLicensee("Jane Doe");
        editor.addParameter("users", "5");
        editor.addParameter("edition", "pro");
        // The key is computed only after both parameters are added, since they are part of the
        // hashed text.
        editor.setLicenseKey(LicenseUtil.encode(LicenseUtil.hash(editor.toString().getBytes())));
        manager.addLicense(editor);
        manager.addLicense(issue("Viewer", null));

        File file = folder.newFile("licenses.xml");
        new LicenseWriter(manager).write(file.getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<!DOCTYPE licenses"));

        Licenses licenses = manager.loadLicenses(file.getPath());
        assertEquals(2, licenses.getLicenses().size());
        License read = licenses.getLicense("Editor");
        assertEquals("1.0", read.getProductVersion());
        // Dates set from text are midnight, so they survive the MM/dd/yyyy round trip exactly; a
        // Date with a time of day would not compare equal after reading back.
        assertEquals(editor.getCreateDate(), read.getCreateDate());
        assertEquals(editor.getExpiryDate(), read.getExpiryDate());
        assertEquals("Jane Doe", read.getLicensee());
        assertEquals(editor.getLicenseKey(), read.getLicenseKey());
        assertEquals(editor.getParameters(), read.getParameters());
        assertTrue(manager.isValid(read));
        // Viewer was issued without dates, so they stay null after the round trip and its key
        // still matches.
        assertNull(licenses.getLicense("Viewer").getCreateDate());
        assertTrue(manager.isValid(licenses.getLicense("Viewer")));

        licenses.removeLicense("Viewer");
        assertEquals(1, licenses.getLicenses().size());
    }

    @Test
    public void managerKeepsLicensesByProduct() throws Exception {
        LicenseManager manager = LicenseManager.getInstance();
        assertSame(manager, LicenseManager.getInstance());
        Licenses licenses = new Licenses();
        licenses.addLicense(issue("Reader", "a"));
        licenses.addLicense(issue("Printer", "b"));
        manager.addLicenses(licenses);
        // Licenses are keyed by product name, so this second Reader replaces the one added through
        // addLicenses and licensee c wins.
        manager.addLicense(issue("Reader", "c"));

        assertEquals("c", manager.getLicense("Reader").getLicensee());
        assertTrue(manager.isValid("Printer"));
        // getInstance returns one shared manager that outlives this test, so both products are
        // removed to leave it empty.
        manager.removeLicense("Reader");
        manager.removeLicense("Printer");
        assertNull(manager.getLicense("Reader"));
        assertTrue(manager.getLicenses().isEmpty());
    }

    @Test
    public void changedOrMissingLicenseIsNotValid() throws Exception {
        LicenseManager manager = new LicenseManager();
        License license = issue("Editor", "Jane Doe");
        license.setLicensee("John Doe");
        assertFalse(manager.isValid(license));

        license = issue("Editor", "Jane Doe");
        // The key was hashed over "Expires: null", so setting a date afterwards makes it stale.
        license.setExpiryDate("12/31/2099");
        assertFalse(manager.isValid(license));

        license = issue("Editor", "Jane Doe");
        license.addParameter("users", "100");
        assertFalse(manager.isValid(license));

        try {
            manager.isValid("Unknown");
            fail();
        } catch (Exception e) {
            assertEquals("Missing license: Unknown", e.getMessage());
        }
        try {
            // The cast picks the License overload of isValid rather than the String one.
            manager.isValid((License)null);
            fail();
        } catch (Exception e) {
            assertEquals("Missing license.", e.getMessage());
        }
    }

    @Test
    public void hashEncodeAndDecode() throws Exception {
        // The expected value is the MD5 digest of "abc", so this passes only if hash computes MD5.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LicenseUtil.encode(LicenseUtil.hash("abc".getBytes())));
        // Each byte becomes two lowercase hex digits with a leading zero kept: 0 gives 00, 1 gives
        // 01 and -1 gives ff.
        byte[] bytes = {0, 1, -1};
        assertEquals("0001ff", LicenseUtil.encode(bytes));
        assertArrayEquals(bytes, LicenseUtil.decode("0001ff"));
        assertArrayEquals(new byte[] {-1, 0}, LicenseUtil.decode("ff00"));
    }

    static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Each call makes a fresh RSA pair, so tests share no keys.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void encryptAndDecryptWithRsa() throws Exception {
        KeyPair keyPair = keyPair();
        // Encrypts with the private key and decrypts with the public one, the direction a license
        // issuer and a license checker would use.
        byte[] encrypted = LicenseUtil.encrypt(keyPair.getPrivate(), "license".getBytes());
        assertEquals("license", new String(LicenseUtil.decrypt(keyPair.getPublic(), encrypted)));
        // LicenseUtil uses the Bouncy Castle provider, registered under the name BC.
        assertEquals("BC", LicenseUtil.SECURITY_PROVIDER.getName());
    }

    @Test
    public void wrapAndUnwrapWithPassword() throws Exception {
        KeyPair keyPair = keyPair();
        byte[] wrapped = LicenseUtil.wrap(keyPair.getPrivate(), "secret");
        // The key type passed to unwrap must match what was wrapped; encodings are compared
        // because the returned Key object may be of a different class.
        Key key = LicenseUtil.unwrap(wrapped, "secret", Cipher.PRIVATE_KEY);
        assertArrayEquals(keyPair.getPrivate().getEncoded(), key.getEncoded());

        wrapped = LicenseUtil.wrap(keyPair.getPublic(), "secret");
        key = LicenseUtil.unwrap(wrapped, "secret", Cipher.PUBLIC_KEY);
        assertArrayEquals(keyPair.getPublic().getEncoded(), key.getEncoded());
    }
}
