/*
 * Decodes a Base64 string and decrypts it with DES in CBC mode with PKCS5 padding, using a key and
 * an IV that are fixed byte strings built into the method, and returns the result as text.
 */
package app.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    public static String decrypt(String seed) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] encrypted = Base64Decoder.decode(seed);
        byte[] key = "!~#$%^8&".getBytes();
        byte[] key2 = "KEY_HERE".getBytes();
        // Both byte strings are eight ASCII characters long, so getBytes gives eight bytes each.
        // That matches the key and IV length that DES in CBC mode requires.
        IvParameterSpec iv = new IvParameterSpec(key);
        SecretKeySpec sks = new SecretKeySpec(key2, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sks, iv);
        // doFinal also strips the PKCS5 padding. Input decrypted with a different key can fail
        // here with BadPaddingException.
        byte[] decrypted = cipher.doFinal(encrypted);
        // The bytes are turned into text with the platform default charset.
        return new String(decrypted);
    }


}
