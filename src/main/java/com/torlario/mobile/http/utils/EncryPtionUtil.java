package com.torlario.mobile.http.utils;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the gateway's encrypted answers: "body" is Base64 AES (ECB, PKCS5) under the Base64 AES "key";
 * its fields join the answer. Answers without them pass unchanged.
 */
public class EncryPtionUtil {
    private static final EncryPtionUtil instance = new EncryPtionUtil();

    /**
     * The context is not used; every caller shares the one instance.
     */
    public static EncryPtionUtil getInstance(Context context) {
        return instance;
    }

    /** 解密: the answer with its encrypted body opened. */
    public JSONObject toJieMi(JSONObject answer) throws JSONException {
        // Both a key and a text body are needed; otherwise the answer comes back untouched.
        if (!answer.has("key") || !(answer.opt("body") instanceof String)) {
            return answer;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The decoded key must be 16, 24 or 32 bytes, or init throws and the answer cannot be
            // opened.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(answer.getString("key"), Base64.NO_WRAP), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(answer.getString("body"), Base64.NO_WRAP));
            JSONObject body = new JSONObject(new String(plain, StandardCharsets.UTF_8));
            // The answer is changed in place: body is dropped and its fields overwrite any of the
            // same name.
            answer.remove("body");
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.put(key, body.get(key));
            }
            return answer;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new JSONException("answer cannot be decrypted: " + e);
        }
    }
}
