/*
 * Signs content with SHA1WithRSA using a Base64 PKCS#8 private key and returns the signature as
 * single-line Base64, or null when any step throws.
 */
package com.tallario.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs a payment order with RSA.
 */
public class RsaSigner {
    private static final String ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
    private static final String DEFAULT_CHARSET = "UTF-8";

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(key);
            // The content is signed as its UTF-8 bytes, so verification must use the same
            // encoding.
            signature.update(content.getBytes(DEFAULT_CHARSET));
            // NO_WRAP keeps line breaks out of the encoded signature.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
