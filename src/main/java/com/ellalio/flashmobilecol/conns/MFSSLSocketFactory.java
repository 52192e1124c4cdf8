/*
 * Builds one SSLSocketFactory whose trust store holds only the X.509 certificate read from the app
 * asset named by FICHERO_CERT. The factory is cached in a static field and reused by every later
 * call.
 */
package com.ellalio.flashmobilecol.conns;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class MFSSLSocketFactory {

    private static final String FICHERO_CERT="certificado";
    private static SSLSocketFactory sslSocketFactory;

    private MFSSLSocketFactory() {}


    /**
     * Lazy initialisation: on the first call the certificate is parsed into an empty KeyStore
     * under the alias "ca", and trust managers and a TLS SSLContext are built from it. Later calls
     * return the cached factory and ignore context. If any step throws, the exception propagates
     * and the field stays null, so the next call retries from scratch.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) throws CertificateException, IOException, GeneralSecurityException {
        if(sslSocketFactory==null) {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open(FICHERO_CERT));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closing the stream in finally releases the asset even when parsing fails.
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store; a KeyStore must be loaded before
            // setCertificateEntry may be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext context_ssl = SSLContext.getInstance("TLS");
            context_ssl.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = context_ssl.getSocketFactory();
        }
        return sslSocketFactory;
    }
}
