package me.jumper251.search.packets.utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import me.jumper251.search.bungee.BungeeFileWriter;
import me.jumper251.search.config.ConfigManager;
import me.jumper251.search.packets.PacketManager;

public class Encryption {


    public static byte[] encrypt(Object object) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        byte[] serialized = Seralizer.serialize(object);
        Cipher c = Cipher.getInstance("Blowfish");
        Key k = new SecretKeySpec((PacketManager.bungee ? BungeeFileWriter.KEY.getBytes() : ConfigManager.KEY.getBytes()), "Blowfish");
        c.init(Cipher.ENCRYPT_MODE, k);
        byte[] encrypted = c.doFinal(serialized);
        return encrypted;
    }

    public static Object decrypt(byte[] byteArr) throws ClassNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
            Cipher c = Cipher.getInstance("Blowfish");
            Key k = new SecretKeySpec((PacketManager.bungee ? BungeeFileWriter.KEY.getBytes() : ConfigManager.KEY.getBytes()), "Blowfish");
            c.init(Cipher.DECRYPT_MODE, k);
            byte[] decrypted = c.doFinal(byteArr);
            return Seralizer.deserialize(decrypted);
    }

}
