/*
 * Combines JDK trust managers with trust managers built from trust pool certificates. The
 * constructor first adds managers for the JDK default trust store. It then copies the pool's
 * certificates into an in-memory key store and adds managers for that store too. If fetching the
 * pool fails or it is empty, only the defaults remain. Both client and server checks accept a
 * chain as soon as any one manager accepts it, and getAcceptedIssuers returns the union of all
 * managers' issuers.
 */
package com.dalvalio.module.transport.http;

import com.dalvalio.exception.CallHomeException;
import com.dalvalio.plugin.trustpool.TrustPoolFactory;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Trusts what the JDK trusts (its cacerts, or the key store named by javax.net.ssl.trustStore)
 * and the certificates of the trust pool. The trust material is read again for every new
 * instance, so a changed trust store or CA file takes effect on the next connection.
 */
public class ReloadableX509TrustManager implements X509TrustManager {

	private static final Logger event_msg_sender_logger = LoggerFactory.getLogger("event_msg_sender_log");

	private final List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

	public ReloadableX509TrustManager() throws Exception {
		// Passing null makes TrustManagerFactory use the JDK default trust store, so these
		// managers come first in the list.
		addTrustManagers(null);
		Collection<? extends Certificate> certs = null;
		try {
			certs = TrustPoolFactory.getInstance().getCertsFromTrustPool();
		} catch (CallHomeException e) {
			event_msg_sender_logger.info("No trust pool certificates: " + e.getMessage());
		}
		if (certs != null && !certs.isEmpty()) {
			KeyStore trustPoolStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty store to hold only the pool certificates.
			trustPoolStore.load(null, null);
			int i = 0;
			for (Certificate cert : certs) {
				// Numbered aliases (trustpool-0, trustpool-1, and so on) keep the entries distinct
				// even when two certificates share a subject.
				trustPoolStore.setCertificateEntry("trustpool-" + i++, cert);
			}
			addTrustManagers(trustPoolStore);
		}
	}

	private void addTrustManagers(KeyStore keyStore) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				trustManagers.add((X509TrustManager) tm);
			}
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrusted("Client", tm -> tm.checkClientTrusted(chain, authType));
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		checkTrusted("Server", tm -> tm.checkServerTrusted(chain, authType));
	}

	private interface TrustCheck {
		void check(X509TrustManager tm) throws CertificateException;
	}

	/** A chain is trusted when any of the trust managers trusts it. */
	private void checkTrusted(String side, TrustCheck trustCheck) throws CertificateException {
		// When every manager rejects the chain, the last rejection becomes the cause. With no
		// managers at all, the cause is null.
		CertificateException lastError = null;
		for (X509TrustManager tm : trustManagers) {
			try {
				trustCheck.check(tm);
				return;
			} catch (CertificateException e) {
				lastError = e;
			}
		}
		throw new CertificateException(side + " certificate chain is not trusted", lastError);
	}

	public X509Certificate[] getAcceptedIssuers() {
		List<X509Certificate> issuers = new ArrayList<X509Certificate>();
		for (X509TrustManager tm : trustManagers) {
			for (X509Certificate cert : tm.getAcceptedIssuers()) {
				issuers.add(cert);
			}
		}
		return issuers.toArray(new X509Certificate[0]);
	}
}
