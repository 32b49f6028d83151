/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carries ciphertext as
 * uppercase hex, and computes lowercase MD5 hex digests. encrypt and decrypt are the string-level
 * pair: they cut the IV from ivSeed, call aesEncrypt or aesDecrypt, and convert through bytesToHex
 * or hexToBytes. Both return null or empty input unchanged and turn any failure into a logged
 * null.
 */
package com.hpplay.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 helpers. The AES key is the UTF-8 bytes of key, and the IV is the bytes of the
 * first half of ivSeed.
 */
public class CryptoUtil {

    private static final String TAG = "a";

    public static String encrypt(String key, String cmd, String ivSeed) {
        try {
            if (TextUtils.isEmpty(cmd)) return cmd;
            // AES needs a 16-byte IV, so a 32-character ASCII seed works. Any other length makes
            // cipher init throw, and this method returns null.
            byte[] mIV = ivSeed.substring(0, ivSeed.length() / 2).getBytes();
            // The key must be 16, 24 or 32 UTF-8 bytes for AES; any other length makes init throw,
            // and this method returns null. The plaintext bytes use the platform default charset.
            byte[] b = aesEncrypt(key, cmd.getBytes(), mIV);
            return bytesToHex(b);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Each byte becomes exactly two uppercase hex digits, e.g. bytes {10, -1} give 0A and FF, so
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) { // 将字节转换为16进制
            // 取低8位，去掉符号扩展
            String result = Integer.toHexString(bytes[i] & 0xff);
            if (result.length() == 1) {
                // 补0
                result = '0' + result;
            }
            buf.append(result.toUpperCase());
        }
        return buf.toString();
    }

    public static byte[] hexToBytes(String hexString) {
        // Empty input gives null, while null input throws NullPointerException.
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        // Reads two characters per byte, so an odd-length string drops its last character: "0A1"
        // gives one byte, 10. A non-hex character throws NumberFormatException.
        for (int i = 0; i < hexString.length() / 2; i++) {
            int firstChar = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int secondChar = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            // Example: "FF" gives 15 * 16 + 15 = 255, which is stored as byte -1.
            result[i] = (byte) (firstChar * 16 + secondChar);
        }
        return result;
    }

    public static byte[] aesEncrypt(String key, byte[] srcBuf, byte[] mIV)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = null;
        try {
            raw = key.getBytes("UTF-8");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        LeLog.w(TAG, "**********************IV=" + mIV.length);
        for (int i = 0; i < mIV.length; i++) {
            LeLog.w(TAG, "00***" + mIV.length + "**" + String.format("%02x", mIV[i]));
        }

        IvParameterSpec iv = new IvParameterSpec(mIV);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        return cipher.doFinal(srcBuf);
    }

    /**
     * MD5加密32位小写
     */
    public static String md5(String text) {
        byte[] hash;

        try {
            // Java requires both MD5 and UTF-8, so the null returns below are not reached in
            // practice.
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            LeLog.w(TAG, e);
            return null;
        } catch (UnsupportedEncodingException e) {
            LeLog.w(TAG, e);
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads values below 0x10, e.g. byte 5 gives 05 rather than 5, so every byte takes two
            // digits.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String decrypt(String key, String srcBuf, String ivSeed) {
        if (TextUtils.isEmpty(srcBuf)) return srcBuf;
        try {
            // Needs the same key and ivSeed as the encrypting side. A wrong key usually fails the
            // padding check in doFinal and gives null, while a wrong IV garbles only the first 16
            // bytes.
            byte[] mIV = ivSeed.substring(0, ivSeed.length() / 2).getBytes();
            byte[] b2 = aesDecrypt(key, hexToBytes(srcBuf), mIV);
            // Decodes with the platform default charset, matching how encrypt took its bytes.
            return new String(b2);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        }
    }

    public static byte[] aesDecrypt(String key, byte[] Buf, byte[] mIV)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] raw = null;
        try {
            raw = key.getBytes("UTF-8");
        } catch (Exception e) {
            LeLog.w(TAG, e);
        }

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        LeLog.w(TAG, "1**********************IV=" + mIV.length);
        for (int i = 0; i < mIV.length; i++) {
            LeLog.w(TAG, "1***" + mIV.length + "**" + String.format("%02x", mIV[i]));
        }
        IvParameterSpec iv = new IvParameterSpec(mIV);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        return cipher.doFinal(Buf);

    }

}
