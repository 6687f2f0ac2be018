/*
 * Static helpers for license keys: hex encoding and decoding of byte arrays, RSA encryption with
 * PKCS#1 padding, MD5 hashing, and wrapping or unwrapping an RSA key under an AES key derived from
 * the MD5 of a password. The static block registers the Bouncy Castle provider by reflection. If
 * that fails, the error is only logged at debug level and SECURITY_PROVIDER stays null.
 */
package com.norvarex.license;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class LicenseUtil {

    static Logger log = Logger.getLogger(LicenseUtil.class);

    public static Provider SECURITY_PROVIDER;

    static {
        // Initialize security provider for Bouncy Castle.
        try {
            Class clazz = Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            SECURITY_PROVIDER = (Provider)clazz.newInstance();
            log.debug("Registering " + SECURITY_PROVIDER);
            Security.addProvider(SECURITY_PROVIDER);

        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    public static String encode(byte[] bytes) throws Exception {
        if (bytes == null) return null;

        BigInteger bigInt = new BigInteger(1, bytes);

        String hex = bigInt.toString(16);
        // toString(16) drops leading zeros, so the result is padded to two characters per byte:
        // {0x00, 0x0f} gives "f", which is padded to "000f".
        while (hex.length() < bytes.length*2) {
            hex = "0"+hex;
        }

        return hex;
    }

    public static byte[] decode(String hex) throws Exception {
        if (hex == null) return null;

        BigInteger bigInt = new BigInteger(hex,16);
        int length = (hex.length()+1)/2;

        byte[] bytes = bigInt.toByteArray();
        // toByteArray can be one byte longer (a sign byte) or shorter (leading zero bytes
        // dropped), so the value is right-aligned into length bytes: "ff" yields {0x00, 0xff} and
        // keeps only 0xff, while "0001" yields {0x01} and becomes {0x00, 0x01}.
        if (bytes.length != length) {
            byte[] tmp = new byte[length];
            for (int i=Math.max(0, length-bytes.length); i<length; i++) {
                tmp[i] = bytes[bytes.length-length+i];
            }
            bytes = tmp;
        }
        return bytes;
    }

    public static byte[] encrypt(Key key, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static byte[] decrypt(Key key, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(bytes);
    }

    public static byte[] hash(byte[] bytes) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(bytes);
        return messageDigest.digest();
    }

    public static byte[] wrap(Key key, String password) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(password.getBytes());
        // The 16-byte MD5 digest is used directly as a 128-bit AES key, so unwrap needs the same
        // password that wrap used.
        byte[] sk = messageDigest.digest();

        SecretKeySpec secretKey = new SecretKeySpec(sk, "AES");

        // Get a cypher object.
        Cipher cipher = Cipher.getInstance("AES");

        // Wrap the key using the password-derived key.
        cipher.init(Cipher.WRAP_MODE, secretKey);
        return cipher.wrap(key);
    }

    public static Key unwrap(byte[] wrappedKey, String password, int type) throws Exception {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(password.getBytes());
        byte[] sk = messageDigest.digest();

        SecretKeySpec secretKey = new SecretKeySpec(sk, "AES");

        // Get a cypher object.
        Cipher cipher = Cipher.getInstance("AES");

        // Unwrap the key using the password-derived key.
        cipher.init(Cipher.UNWRAP_MODE, secretKey);
        // type is a Cipher key-type constant such as Cipher.PRIVATE_KEY or Cipher.PUBLIC_KEY, and
        // the key algorithm is always RSA.
        return cipher.unwrap(wrappedKey, "RSA", type);
    }
}
