/*
 * Converts between hex strings and bytes and runs DES in CBC mode with PKCS5 padding. The key's
 * UTF-8 bytes serve as both the key material and the IV. encrypt returns raw bytes, so a round
 * trip is decrypt(bytesToHex(encrypt(text, key)), key) with the same key.
 */
package app.service;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
    /**
     * Reads two hex digits per byte and ignores an odd trailing digit; "0aff" yields {10, -1},
     * since 255 narrows to -1.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String decrypt(String cipherTextEncodeStr, String key) throws Exception {
        byte[] cipherText = hexToBytes(cipherTextEncodeStr);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // The IV reuses the key bytes, so the key must encode to exactly 8 bytes or init rejects
        // the IV for DES/CBC.
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
        byte[] plainText = cipher.doFinal(cipherText);
        return new String(plainText);
    }

    public static byte[] encrypt(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));

        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKey);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
        byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));

        return cipherText;
    }

    public static String bytesToHex(byte[] input) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 gives "ff", and byte 10 gives "a",
            // padded to "0a".
            String s = Integer.toHexString(0xFF & input[i]);
            if (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String defaultKey() {
        return "YOUR_KEY";
    }
}
