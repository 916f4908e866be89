package com.solleto.novel.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for values kept in the preferences (the login password).
 */
public class Encryptor {
    private static final String KEY_SEED = "com.solleto.novel.pref";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    /**
     * The same key on every call, so a value encoded earlier can be decoded later. bits is 128,
     * 192 or 256.
     */
    public static Key makeKey1(int bits) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(Arrays.copyOf(digest, bits / 8), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a random IV followed by the cipher text.
     */
    public static byte[] encode1(byte[] plain, Key key) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain);
            byte[] result = new byte[IV_SIZE + enc.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(enc, 0, result, IV_SIZE, enc.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encode1.
     */
    public static byte[] decode1(byte[] enc, Key key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(enc, 0, IV_SIZE));
            return cipher.doFinal(enc, IV_SIZE, enc.length - IV_SIZE);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
