/*
 * Sends an encrypted JSON POST and decrypts the reply. postRequestJson RSA-wraps a fresh random
 * key with the server public key, AES-encrypts the serialized map with that key, and posts both
 * fields. The reply uses the same envelope: its key is unwrapped with the client private key and
 * its body is decrypted and parsed. The result then goes to ok or notOk.
 */
package com.pridetra.openbank.h5sdk.network;

import com.google.gson.Gson;
import com.pridetra.openbank.h5sdk.network.encrypt.Aes128CbcWithIVUtil;
import com.pridetra.openbank.h5sdk.network.encrypt.RSAV2Util;
import com.pridetra.openbank.h5sdk.network.encrypt.factory.AESCrypt;
import com.pridetra.openbank.h5sdk.network.encrypt.factory.RSACrypt;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MyOkhttpUtils {

    public String sError = "网络连接失败";

    /**
     * 设置项：页面查询地址、加密请求用的服务端公钥、解密应答用的私钥
     */
    public static String pageUrlQuery = "http://203.0.113.10:38660/h5bank-uat1/auth/pageUrlQuery";
    /**
     * These public statics are read on every call, so changing them affects later requests; the
     * private key is read only when the reply arrives.
     */
    public static String rsaPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk220ELdtOVAwUudkCdTWYBs9/fyMk/1Vik21zdmLmGnDfpiiVzV7STQTTHICgQ+TEPYHgxtjCLH5MfZlvTv6NSBTTI52Dc6aXp3DEVbF994CrhEsQAw9ApmBdvJKh87iy4EdG4WPk7qgepjJBl9Lz74iu+/R/fXUMIOFkpnj8khiSENizl+NGAT86TAZJkCOeM7bR6Xf6r5ifH55SlAff5kWkfToDbkmBveNEG3BBcsqyEsohLe9/LZ0TIVt+nad+flo9VpjihPZlZcOcwn2gE0Q40BVEdDa4RTdEMNOfLtofF+Y7gKt/hR6u6NhL2Mg9kItrEjA3ohAeHInDRYWfQIDAQAB";
    public static String rsaPrivateKey = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Encryption errors are thrown here, before anything is sent. Every later outcome goes to
     * listener, which is called without a null check on OkHttp's background thread.
     */
    public static void postRequestJson(String url, Map sendData, final OnRequestNetWorkListener listener) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");


        // The same string is the AES key for the body and the plaintext of the RSA-encrypted key
        // field.
        String key = getRandom();

        String rsaKey = new RSACrypt().encrypt(rsaPublicKey,key);
        String aesBody = new AESCrypt().encrypt(key, new Gson().toJson(sendData));

        Map postMap = new HashMap();
        postMap.put("key", rsaKey);
        postMap.put("body", aesBody);


        String jsonStr = new Gson().toJson(postMap);

        Request.Builder builder = new Request.Builder();
        builder.url(url).post(RequestBody.create(JSON, jsonStr)).build();

        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                listener.notOk(CommCallResponse.ERRORCODE,e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-200 status such as 404 is reported as code "404" with the HTTP reason. The
                // body is closed because it is never read.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    listener.notOk(response.code()+"",response.message());
                    response.close();
                    return;
                }
                try {
                    String responseStr = response.body().string();
                    EncryptBean encryptBean = new Gson().fromJson(responseStr, EncryptBean.class);

                    // The reply carries its own wrapped key, and nothing checks that it matches
                    // the request key.
                    String aesKey = RSAV2Util.decrypt2String(encryptBean.getKey(), rsaPrivateKey);

                    // The IV is the AESCrypt.IV constant rather than a value taken from the
                    // envelope.
                    String responseJson = Aes128CbcWithIVUtil.decrypt(encryptBean.getBody(), aesKey, AESCrypt.IV);

                    // The raw class is used, so body holds Gson's generic maps, lists or
                    // primitives.
                    CommCallResponse commResponse =  new Gson().fromJson(responseJson, CommCallResponse.class);
                    // A missing code field throws a NullPointerException here, which the catch
                    // below reports as ERRORCODE.
                    if(commResponse.getCode().equals(CommCallResponse.SUCCESSCODE)){
                        listener.ok(commResponse);
                    }else{
                        listener.notOk(commResponse.getCode(),commResponse.getMessage());
                    }

                } catch (Exception e) {
                    // Bad JSON, a wrong key or a padding failure all arrive here, and the
                    // exception message may be null.
                    listener.notOk(CommCallResponse.ERRORCODE,e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds the 16-character key by drawing each character independently with SecureRandom.
     */
    public static String getRandom() {
        String chars = "ABCDEFJHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "1234567890";
        int length = 16;
        StringBuilder builder = new StringBuilder(length);
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public interface OnRequestNetWorkListener {
        void ok(CommCallResponse result);

        void notOk(String code, String message);
    }

    public OnRequestNetWorkListener listener;

    public void setOnRequestNetWorkListener(OnRequestNetWorkListener listener) {
        this.listener = listener;
    }

}
