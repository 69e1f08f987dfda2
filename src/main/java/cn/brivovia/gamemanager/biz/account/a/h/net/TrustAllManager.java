/*
 * Despite its name, this trust manager forwards every client check, server check and issuer query
 * to the platform's default X509 trust manager. That manager is built from the default
 * TrustManagerFactory algorithm, initialised with a null KeyStore so it uses the system trust
 * store. Construction fails with KeyStoreException if the factory offers no X509TrustManager.
 */
package cn.brivovia.gamemanager.biz.account.a.h.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory socketFactory;
    // Platform trust manager that performs the actual certificate checks
    private final X509TrustManager platformTrustManager;

    TrustAllManager(TrustAllSocketFactory trustAllSocketFactory) throws NoSuchAlgorithmException, KeyStoreException {
        this.socketFactory = trustAllSocketFactory;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The first X509TrustManager found is used, and any others are ignored.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.platformTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
