/*
 * Carries the encrypted envelope: an RSA-wrapped AES key and the AES-encrypted JSON body, under
 * the field names Gson reads.
 */
package com.pridetra.openbank.h5sdk.network;

public class EncryptBean {

    public String key;
    public String body;

    public String getBody() {
        return body;
    }

    public String getKey() {
        return key;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
