/*
 * Provides the crypto pieces of a hybrid scheme: a random 16-byte AES key and IV, RSA encryption
 * of such bytes under the embedded server key, AES-CBC encryption of request text and decryption
 * of response bytes, and hex MD5 and SHA-256 digests. encryptRequest takes its key and IV from
 * SdkManager's config, so they must be set there before any request is encrypted. Ciphertext
 * leaves as Base64 text through the local Base64 class.
 */
package com.xxx.sdk.core.utils;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.service.SdkManager;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * The backend's RSA public key (X.509 SubjectPublicKeyInfo, Base64).
     */
    private static final String SERVER_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArF2KwQNsNuRi0PVsVT7kpwDt6okqvUIs75Nxyi+YZViB/TbdMLUqTnVxsWnEwafsNXJkKsJjJp2N9iJRVoB2FTqxHqY1aEPNvooB/P66vsv3+bimt7iVepGezYnB+k3RoU/Ay8AEKoP7CTjknHQ1pCmNCgwaV7jm4g6Hi8PivIbXSg0jpYHycC1sIKXkCBjvBFu2BijQYZ1pCsfdsrq35dwspGOCy/0ip/cB7vLVk/FGO2JhKDG1qElYipm0V5TQ/QB4Cm545rInblYbAwrE7diRspbuBZ9RtZ/UHRLuW9neB5YTR8BOSAsGl/AwOyiGzUoxy7wjZpkveFoR06rNeQIDAQAB";

    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random AES-128 key.
     */
    public static byte[] generateKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }

    public static byte[] generateIvBytes() {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        return iv;
    }

    /**
     * Encrypts data with the backend's public key and answers Base64 text.
     */
    public static String RSAEncryptKey(byte[] data) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(Base64.decode2Bytes(SERVER_PUBLIC_KEY)));
        // PKCS#1 v1.5 padding limits data to the key's modulus length in bytes minus 11; longer
        // input makes doFinal throw.
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encode(cipher.doFinal(data));
    }

    public static String AESDecrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        // key must be 16, 24 or 32 bytes and iv 16 bytes, or init throws; a wrong key or corrupt
        // data usually fails the padding check in doFinal with BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /**
     * AES-encrypts plaintext with the key and IV of the current init, as Base64 text. The time
     * travels in clear beside it.
     */
    public static String encryptRequest(String plaintext, String time) throws Exception {
        byte[] key = SdkManager.getInstance().getSdkConfig().getAESKey();
        byte[] iv = SdkManager.getInstance().getSdkConfig().getAESIv();
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to a multiple of 16: 20 UTF-8 bytes become 32 bytes of
        // ciphertext, which encode to 44 Base64 characters.
        return Base64.encode(cipher.doFinal(plaintext.getBytes("UTF-8")));
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) {
        try {
            return digest("MD5", s);
        } catch (Exception e) {
            Log.e("XSDK", "md5 failed", e);
            // Unlike sha, a failure here is swallowed and the empty string is returned.
            return "";
        }
    }

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of s.
     */
    public static String sha(String s) throws Exception {
        return digest("SHA-256", s);
    }

    private static String digest(String algorithm, String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] bytes = md.digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff makes the byte unsigned and %02x keeps two digits, so -1 gives ff and 10
            // gives 0a; MD5 yields 32 characters and SHA-256 yields 64.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
