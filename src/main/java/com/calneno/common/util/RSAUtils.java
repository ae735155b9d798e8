package com.calneno.common.util;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA public-key encryption with keys given as Base64 or PEM text. */
public final class RSAUtils {

    public RSAUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /** A public key from Base64 X.509 data; PEM armour and whitespace are ignored. Null on failure. */
    public static PublicKey loadPublicKeyFromBase64(String key) {
        if (key == null) {
            return null;
        }
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        try {
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }

    /** The PEM text of an asset, or null. */
    public static String readPemFromAssets(String assetPath) {
        return ResourceUtils.readAssetsToString(assetPath);
    }

    /**
     * Encrypts with the key under the cipher transformation (e.g. "RSA" or
     * "RSA/ECB/PKCS1Padding"), in blocks when the data is longer than one. Null on failure.
     */
    public static byte[] encryptByPublicKeyWithTransform(byte[] data, PublicKey publicKey, String transformation) {
        if (data == null || publicKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            int keyBytes = (((java.security.interfaces.RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
            int block = keyBytes - 11;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return out.toByteArray();
        } catch (GeneralSecurityException | java.io.IOException | ClassCastException e) {
            return null;
        }
    }
}
