/*
 * Builds one shared OkHttpClient for HTTPS on first request and caches it. The client's TLS
 * context presents keys from a key store bundled in the app assets and checks servers through a
 * custom trust manager and hostname verifier. When MHServerHosts.isPublic() is true, both hand the
 * check to the platform defaults. getClient needs MHAppRuntimeInfo.getApplication() to return a
 * Context, since the assets are read through it.
 */
package com.telvilix.mhsdk.newtork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MxLog;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class MHHttpsUtil {

    private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @SuppressLint("BadHostnameVerifier")
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (MHServerHosts.isPublic()) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            } else {
                return true;
            }
        }
    };

    private static OkHttpClient client = null;

    /**
     * Found lazily on the first public-host check and kept; volatile so a value written by one
     * thread is seen by others.
     */
    private static volatile X509TrustManager platformTrustManager = null;

    private static X509TrustManager getPlatformTrustManager() throws CertificateException {
        if (platformTrustManager != null) {
            return platformTrustManager;
        }
        try {
            // Initialising with a null KeyStore makes the factory use the system's default trust
            // store; the first X509TrustManager among its managers is kept.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    platformTrustManager = (X509TrustManager) tm;
                    return platformTrustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wrapped so the failure fits the CertificateException that checkServerTrusted
            // declares.
            throw new CertificateException(e);
        }
        throw new CertificateException("no X509TrustManager available");
    }

    @SuppressLint("TrustAllX509TrustManager")
    private static X509TrustManager trustManager = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            if (MHServerHosts.isPublic()) {
                getPlatformTrustManager().checkServerTrusted(x509Certificates, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static SSLSocketFactory createSocketFactory(Context app) {
        // This check sits outside the try, so a missing Context propagates as NullPointerException
        // instead of being logged.
        if (app == null) throw new NullPointerException("context == null");

        try {
            // Keys loaded here let the client present a certificate if the server asks for one;
            // any failure while loading is logged and yields null.
            InputStream keystoreStream = app.getResources().getAssets().open("telvilix.bks");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(keystoreStream, "<KEYSTORE_PASSWORD>".toCharArray());

            KeyManagerFactory managerFactory = KeyManagerFactory.getInstance("X509");
            managerFactory.init(keyStore, "<KEYSTORE_PASSWORD>".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(managerFactory.getKeyManagers(), new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            MxLog.error(null, e);
        }
        return null;
    }

    @NonNull
    public static OkHttpClient getClient() {
        if (client != null) {
            return client;
        }

        SSLSocketFactory socketFactory = createSocketFactory(MHAppRuntimeInfo.getApplication());
        // createSocketFactory logs and returns null on failure, so the failure surfaces here as a
        // RuntimeException and no client is cached.
        if (socketFactory == null) {
            throw new RuntimeException("SSLSocketFactory == null");
        }

        // The same trustManager given to the SSLContext is passed to OkHttp alongside its socket
        // factory; connect and read timeouts are 20000 ms each.
        client = new OkHttpClient.Builder()
                .hostnameVerifier(hostnameVerifier)
                .sslSocketFactory(socketFactory, trustManager)
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();

        return client;
    }
}
