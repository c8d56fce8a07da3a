// Stand-in for Aliyun OSS's OSSClient: signed path-style PUT of a file to {endpoint}/{bucket}/{key} over HTTP (the local server stand-in in tests).
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The constructor takes the concrete plain-text provider, whereas the real SDK's constructor
 * accepts any OSSCredentialProvider.
 */
public class OSSClient {
    private static final String CONTENT_TYPE = "application/octet-stream";
    private final String endpoint;
    private final OSSPlainTextAKSKCredentialProvider credentials;

    /** An endpoint without a scheme is reached over https; a malformed one is refused. */
    public OSSClient(Context context, String endpoint, OSSPlainTextAKSKCredentialProvider credentials) {
        String base = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        try {
            new URL(base);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("bad endpoint " + endpoint, e);
        }
        this.endpoint = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.credentials = credentials;
    }

    /**
     * Builds the path-style URL endpoint/bucket/key without signing; the real SDK puts the bucket
     * in the host name, as bucket.endpoint/key.
     */
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return endpoint + "/" + bucketName + "/" + objectKey;
    }

    /**
     * Returns nothing, whereas the real putObject returns a PutObjectResult with the ETag and
     * request id.
     */
    public void putObject(PutObjectRequest request) throws ClientException, ServiceException {
        File file = new File(request.getUploadFilePath());
        String date = httpDate();
        String resource = "/" + request.getBucketName() + "/" + request.getObjectKey();
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(endpoint + resource).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(file.length());
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Authorization", "OSS " + credentials.getAccessKeyId() + ":"
                    + sign(credentials.getAccessKeySecret(), "PUT\n\n" + CONTENT_TYPE + "\n" + date + "\n" + resource));
            long total = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    if (request.getProgressCallback() != null) {
                        request.getProgressCallback().onProgress(request, sent, total);
                    }
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new ServiceException("server answered " + status);
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private static String httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String sign(String secret, String text) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
