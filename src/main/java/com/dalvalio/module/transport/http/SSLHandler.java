package com.dalvalio.module.transport.http;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;

/*
 * Sets up an HTTPS connection with the client certificate of a key store: the entry named by the
 * alias, or every key of the store when no alias is given. Server certificates are checked by
 * ReloadableX509TrustManager.
 */
public class SSLHandler {

	private String certStoreName;

	private String certStorePswd;

	private String certAlias;

	public SSLHandler(String certStoreName, String certStorePswd, String certAlias) {
		this.certStoreName = certStoreName;
		this.certStorePswd = certStorePswd;
		this.certAlias = certAlias;
	}

	public void setup(HttpsURLConnection con) throws Exception {
		char[] password = certStorePswd == null ? null : certStorePswd.toCharArray();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(certStoreName)) {
			keyStore.load(in, password);
		}
		if (!StringUtils.isEmpty(certAlias)) {
			KeyStore aliasStore = KeyStore.getInstance(KeyStore.getDefaultType());
			aliasStore.load(null, null);
			aliasStore.setKeyEntry(certAlias, keyStore.getKey(certAlias, password), password,
					keyStore.getCertificateChain(certAlias));
			keyStore = aliasStore;
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), new TrustManager[] { new ReloadableX509TrustManager() }, null);
		con.setSSLSocketFactory(sslContext.getSocketFactory());
	}
}
