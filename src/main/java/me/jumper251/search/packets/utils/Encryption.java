/*
 * Turns a serializable object into an encrypted, tagged byte message and back, using the key
 * string from BungeeFileWriter.KEY when PacketManager.bungee is set and from ConfigManager.KEY
 * otherwise, so both ends must hold the same key text. encrypt serializes, encrypts, then appends
 * the tag. decrypt reverses this order and checks the tag before doing anything else. The message
 * holds 8 IV bytes, then the ciphertext, then 32 tag bytes.
 */
package me.jumper251.search.packets.utils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.jumper251.search.bungee.BungeeFileWriter;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.PacketManager;

/**
 * Blowfish in CBC mode with a random IV in front of the data and an HMAC-SHA256 over IV and data at
 * the end; decrypt refuses a message whose HMAC does not match before anything is deserialized.
 */
public class Encryption {

    public static byte[] encrypt(Object object) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] serialized = Seralizer.serialize(object);
        Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
        // The key is the raw bytes of the key string in the platform charset; Blowfish takes 4 to
        // 56 key bytes, and init throws InvalidKeyException outside that range.
        Key k = new SecretKeySpec((PacketManager.bungee ? BungeeFileWriter.KEY.getBytes() : ConfigManager.KEY.getBytes()), "Blowfish");
        c.init(Cipher.ENCRYPT_MODE, k);
        byte[] encrypted = c.doFinal(serialized);
        // Sizes the buffer for IV, ciphertext and tag, with the IV already at the front; e.g. 20
        // serialized bytes pad to 24, giving 8 + 24 + 32 = 64 bytes.
        byte[] message = Arrays.copyOf(c.getIV(), 8 + encrypted.length + 32);
        System.arraycopy(encrypted, 0, message, 8, encrypted.length);
        System.arraycopy(mac(k, message, 8 + encrypted.length), 0, message, 8 + encrypted.length, 32);
        return message;
    }

    public static Object decrypt(byte[] byteArr) throws ClassNotFoundException, IOException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
            Cipher c = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            Key k = new SecretKeySpec((PacketManager.bungee ? BungeeFileWriter.KEY.getBytes() : ConfigManager.KEY.getBytes()), "Blowfish");
            int length = byteArr.length - 32;
            // Rejects inputs under 40 bytes before any slicing, then compares the full 32-byte tag
            // with MessageDigest.isEqual.
            if (length < 8 || !MessageDigest.isEqual(mac(k, byteArr, length), Arrays.copyOfRange(byteArr, length, byteArr.length))) {
                throw new BadPaddingException("Message authentication failed");
            }
            c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(byteArr, 0, 8));
            byte[] decrypted = c.doFinal(byteArr, 8, length - 8);
            return Seralizer.deserialize(decrypted);
    }

    // The HMAC key is the SHA-256 hash of the cipher key, so the two keys differ
    private static byte[] mac(Key k, byte[] data, int length) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(k.getEncoded()), "HmacSHA256"));
        mac.update(data, 0, length);
        return mac.doFinal();
    }

}
