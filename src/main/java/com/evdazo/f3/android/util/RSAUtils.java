/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text. The input is cut into blocks
 * small enough for one PKCS#1 v1.5 operation each, and the encrypted blocks are joined.
 */
package com.evdazo.f3.android.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密 (PKCS#1 v1.5填充, 超过一块的数据分块加密)
 * */
public class RSAUtils {

    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 每块明文最多为密钥字节数减11
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a 1024-bit key each block holds 117 bytes, so a 300-byte input is encrypted as 117,
        // 117 and 66 bytes into three 128-byte pieces, 384 bytes in all. Empty input gives an
        // empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
