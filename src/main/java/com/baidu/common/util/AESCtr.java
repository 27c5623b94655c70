/*
 * Encrypts and decrypts byte arrays and input streams with AES in counter mode, using a key
 * supplied by the caller and the IV held in this class. Every public method takes the same path:
 * toKey wraps the key bytes, a fresh Cipher is created and initialised, and then either doFinal
 * runs on the whole array or a CipherInputStream applies the cipher as the caller reads. Data
 * comes back only with the same key and IV, because CTR adds and removes the same keystream.
 */
package com.baidu.common.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCtr {
    /**
     * Used as the 16-byte initial counter block for every cipher here; AES rejects an IV of any
     * other length.
     */
    private static byte[] IV = "8105547186756005".getBytes();
    /**
     * NoPadding works because CTR acts as a stream cipher, so ciphertext is exactly as long as the
     * plaintext.
     */
    public static final String CIPHER_ALGORITHM = "AES/CTR/NoPadding";
    public static final String KEY_ALGORITHM = "AES";

    static byte[] raw;

    public int KEY_SIZE = 128;

    /**
     * Wraps the given bytes as an AES key. Cipher.init later accepts only 16, 24 or 32 bytes and
     * throws InvalidKeyException for any other length; an exception thrown here comes out as
     * RuntimeException.
     */
    private static Key toKey(byte[] key) {
        Key k = null;
        try {
            if(raw == null) {
                KeyGenerator keyg = KeyGenerator.getInstance(KEY_ALGORITHM);
                keyg.init(256);

                SecretKey s =keyg.generateKey();
                raw = s.getEncoded();
                System.out.println("raw length:"+raw.length);
            }
            k = new SecretKeySpec(key, KEY_ALGORITHM);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return k;
    }

    public static byte[] encrypt(byte[] data, byte[] key)
            throws GeneralSecurityException {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV));

        return cipher.doFinal(data);
    }

    /**
     * The mirror of encrypt, and it accepts any byte count, including input that encrypt never
     * produced.
     */
    public static byte[] decrypt(byte[] data, byte[] key)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(IV));

        System.out.println("block size"+cipher.getBlockSize());
        return cipher.doFinal(data);
    }

    /**
     * The cipher state lives in the returned CipherInputStream, so encryption happens only as the
     * caller reads it; closing it closes source too.
     */
    public static InputStream getEncryptStream(InputStream source, byte[] key) throws GeneralSecurityException {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(IV));

        return new CipherInputStream(source, cipher);
    }

    public static InputStream getDecryptStream(InputStream source, byte[] key) throws GeneralSecurityException {
        Key k = toKey(key);
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(IV));

        return new CipherInputStream(source, cipher);
    }

    /**
     * Self-test: a 32-character ASCII key gives 32 key bytes and so AES-256; a sample string is
     * round-tripped, then a short hex-coded input is decrypted.
     */
    public static void main(String... args) throws UnsupportedEncodingException {
        String[] args1 = {"cea6bbca5d181e82ad8f0be34fec854b"};
        String str = "AEScea6bbca5d181e82ad8f0be34fec854b cea6bbca5d181e82ad8f0be34fec854bcea6bbca5d181e82ad8f0be34fec854bcea6bbca5d181e82ad8f0be34fec854b";
        System.out.println("原文："+str);
        try {
            //初始化密钥
            //生成密钥
            byte[] key = args1[0].getBytes();

            System.out.print("密钥：");
            for (int i = 0; i < key.length; i++) {
                // %x prints no leading zero, so a byte below 0x10 shows as a single digit.
                System.out.printf("%x", key[i]);
            }

            System.out.print("\n");

            //加密数据
            byte data[] = AESCtr.encrypt(str.getBytes(), key);
            System.out.print("加密后：");
            // Ciphertext is arbitrary bytes, so shown as a String it is unreadable.
            System.out.println(new String(data));
            System.out.print("\n");

            //解密数据
            data = AESCtr.decrypt(data, key);
            System.out.println("解密后："+new String(data));
            String source = "201ee5";
            // Each pair of hex digits becomes one byte, so a string of length n yields n/2 bytes.
            byte[] bs = new byte[source.length()/2];
            for(int i=0; i<bs.length; i++) {
                bs[i] = (byte) Integer.parseInt(source.substring(i*2, i*2+2), 16);
            }
            data = AESCtr.decrypt(bs, key);
            System.out.println("解密后："+new String(data));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
