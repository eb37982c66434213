/*
 * Decrypts Base64 text with an RSA public key that is embedded as a Base64 X.509
 * SubjectPublicKeyInfo string, using PKCS#1 v1.5 padding.
 */
package com.ss.ttnet.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaDecryptor {
    /**
     * 用公钥解密加密内容
     * @param srcData Base64编码的加密内容
     * @return 解密后的字符串
     * @throws Throwable
     */
    public static String decrypt(String srcData) throws Throwable {
        final String pk = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQwuhlG2hSvAH1pxaCawFQTHQPEa+MLm0muwhkPd6hCTxmodQOCTbwWzaZazk8GDtV4AwBAM8jIeHP7z9bYxmZeT/lKjgvbplEWURevOQ4O6rYahjL8i4vyf431ocW+POx+kQbJ8Tr4EAuqjEUmP2nw6WUQ6/hMjQv/CS6SfqpEQIDAQAB";

        // The key is rebuilt on every call, and any decoding, key or cipher failure reaches the
        // caller through the declared throws Throwable.
        byte[] keyByte = Base64.decode(pk, Base64.DEFAULT);

        // generate the RSA PublicKey
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyByte);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey RSAPublicKey = keyFactory.generatePublic(keySpec);

        // decrypt the data using the RSA PublicKey
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, RSAPublicKey);

        // 先base64decode再解密
        byte[] encodedData = Base64.decode(srcData, Base64.DEFAULT);
        // Input that does not decrypt under this key and padding makes doFinal throw.
        byte[] secrectData = cipher.doFinal(encodedData);
        // The plaintext bytes are decoded with the platform default charset.
        return new String(secrectData);
    }
}
