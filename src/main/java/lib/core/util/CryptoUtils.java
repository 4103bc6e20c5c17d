package lib.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wire protocol of the app's API, shared by NetWork/NetWorkTask and the replacement server.
 * A message travels as base64Encode(encrypt(json, key)): AES/CBC/PKCS5 with the MD5 of the key
 * string as AES key and a random IV in front of the cipher text, written as hex, then Base64 of
 * that hex text. decrypt takes the Base64 text back to the JSON.
 */
public class CryptoUtils {

    /** Shared key of the request and reply envelopes. */
    public static String getKey() {
        return "mivivel.voice.api";
    }

    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte[] part : new byte[][]{iv, body}) {
            for (byte b : part) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
        }
        return sb.toString();
    }

    public static String base64Encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Inverse of base64Encode(encrypt(text, key)). */
    public static String decrypt(String data, String key) throws Exception {
        String hex = new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        byte[] all = new byte[hex.length() / 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] iv = java.util.Arrays.copyOf(all, 16);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(all, 16, all.length - 16);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
