/*
 * Hostname check that HttpConnection sets on the SSL socket factory of its Apache client. Each of
 * the four verify overloads passes its arguments unchanged to the library's browser-compatible
 * verifier. A mismatch therefore shows up as that verifier's SSLException, or as a false result.
 */
package cn.brivovia.gamemanager.biz.account.a.h.net;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

final class CheckingHostnameVerifier implements X509HostnameVerifier {
    CheckingHostnameVerifier() {
    }

    public void verify(String host, SSLSocket ssl) throws IOException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
    }

    public void verify(String host, X509Certificate cert) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
    }

    public void verify(String host, String cns[], String subjectAlts[]) throws SSLException {
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
    }

    /**
     * This overload reports a mismatch by returning false instead of throwing, unlike the other
     * three.
     */
    public boolean verify(String host, SSLSession session) {
        return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, session);
    }
}
