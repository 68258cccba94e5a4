/*
 * Encrypts and decrypts strings with AES in CBC mode using a fixed key and IV, and carries the
 * ciphertext as Base64 text. Because the cipher runs without padding, encrypt first trims the text
 * and space-pads it to a multiple of 16 bytes. decrypt trims those spaces off again, so leading or
 * trailing spaces never survive a round trip. Both directions go through encryptDecrypt, which
 * shares one static Cipher and re-initialises it on each call.
 */
package com.ralletec.in2win.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
    private static final String TAG = EncryptionUtil.class.getSimpleName();

    private static final String IV = "YOUR_AES_IV_16BY";
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static Cipher cipher ;
    /**
     * The IV and key are built from the constant strings' default-charset bytes; AES needs 16, 24
     * or 32 key bytes and a 16-byte IV.
     */
    private static IvParameterSpec ivspec = new IvParameterSpec(IV.getBytes());
    private static SecretKeySpec keyspec = new SecretKeySpec(KEY.getBytes(), "AES");

    static {
        try {
            // A failure here is swallowed and leaves cipher null. getCipher tries again later.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {

        }
    }

    public static String encrypt(String text) {
        if(text != null)
            text = text.trim();
        String encryptedText = "";
        if(text == null)
            return encryptedText;

        // After padString the input length is a multiple of 16 bytes, which NoPadding requires. An
        // empty string becomes 16 spaces and still encrypts.
        byte[] encrypted = encryptDecrypt(padString(text).getBytes(),Cipher.ENCRYPT_MODE);

        // If encryption failed, encryptDecrypt returned null and the caller gets an empty string.
        if(encrypted != null)
            encryptedText = Base64.encode(encrypted,false);
        return encryptedText;
    }


    public static String decrypt(String encryptedText) {
        String decryptedText = "";
        if(encryptedText == null || encryptedText.length() == 0 ){
            return decryptedText;
        }

        byte[] decrypted = encryptDecrypt(Base64.decode(encryptedText),Cipher.DECRYPT_MODE);

        if(decrypted != null)
            decryptedText = new String(decrypted);
        // The trim strips the space padding that encrypt added. An input that fails to decrypt
        // yields an empty string.
        decryptedText = decryptedText.trim();
        return decryptedText;
    }

    private static byte[] encryptDecrypt(byte[] data,int mode){
        byte[] encrypted = null;
        Cipher cipher = getCipher();
        if(cipher != null){
            try {
                // The cipher is re-initialised with the same key and IV on every call. Because of
                // that, the shared instance can switch between encrypt and decrypt mode.
                cipher.init(mode, keyspec, ivspec);
                encrypted = cipher.doFinal(data);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }

        return encrypted;
    }

    private static String padString(String source) {
        char paddingChar = ' ';
        int size = 16;
        // Always adds between 1 and 16 spaces: 5 bytes gets 11 more to reach 16, while exactly 16
        // bytes gets a full extra 16 to reach 32.
        int x = source.getBytes().length % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++) {
            source += paddingChar;
        }
        return source;
    }

    private static Cipher getCipher(){
        if(cipher == null){
            try {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            }
        }
        return cipher;
    }

}
