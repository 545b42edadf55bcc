package com.melsavo.wenote.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: the signature is an RSA signature over the
 * purchase JSON, made with SHA-1 and the app's key, and the public key is given as Base64 X.509.
 * Anything that cannot be checked counts as not verified.
 */
class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private SignatureVerifier() {
    }

    /**
     * True only when signature is a valid signature of signedData under base64PublicKey. Empty
     * input or a bad signature gives false; a key that cannot be read throws IOException.
     */
    static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey publicKey = generatePublicKey(base64PublicKey);

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Base64 decoding of the signature failed.");
            return false;
        }

        try {
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (InvalidKeyException e) {
            Log.w(TAG, "Invalid key specification.");
            return false;
        } catch (SignatureException e) {
            Log.w(TAG, "Signature exception.");
            return false;
        }
    }

    private static PublicKey generatePublicKey(String base64PublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            String message = "Invalid key specification: " + e;
            Log.w(TAG, message);
            throw new IOException(message);
        }
    }
}
