package com.tallario.common;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for the Apache HTTP client. A server chain is accepted only if every certificate
 * in it is within its validity period and the chain is anchored in the supplied key store. It also
 * checks host names and sets the host on the socket's address for SNI. aliases needs at least two
 * entries, both naming certificates in the key store.
 */
public class TrustConfig extends SSLSocketFactory {
	private final X509Certificate[] certificates;
	private final SSLContext sslContext;
	private static final String logTag = "SecureSocketFactory";

	/** Initializes new SecureSocketFactory. */
	public TrustConfig(KeyStore keyStores, final String[] aliases)
			throws CertificateException, NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {

		// Creates socket from super class, we'll over-ride it because we need
		// to set the hostname in order to support SNI.
		super(keyStores);

		// Reads the certificate stored under the first alias.
		Certificate aCertificate = keyStores.getCertificate(aliases[0]);

		// Re-parsing the encoded form yields an X509Certificate. An unknown alias makes
		// getCertificate return null, which fails here.
		ByteArrayInputStream inStream1 = new ByteArrayInputStream(
				aCertificate.getEncoded());

		X509Certificate caCertificate1 = (X509Certificate) CertificateFactory
				.getInstance("X.509").generateCertificate(inStream1);

		com.loopj.android.http.AsyncHttpClient.silentCloseInputStream(inStream1);

		// Checks that the certificate is currently valid.
		if (caCertificate1 != null) {
			// checkValidity throws if the current time is outside the certificate's validity
			// window. Construction therefore fails when either embedded certificate is expired or
			// not yet valid.
			caCertificate1.checkValidity();
		} else {
			throw new CertificateException(
					"Embedded SSL certificate has expired.");
		}

		// Reads the certificate stored under the second alias.
		Certificate bCertificate = keyStores.getCertificate(aliases[1]);

		ByteArrayInputStream inStream2 = new ByteArrayInputStream(
				bCertificate.getEncoded());

		X509Certificate caCertificate2 = (X509Certificate) CertificateFactory
				.getInstance("X.509").generateCertificate(inStream2);

		com.loopj.android.http.AsyncHttpClient.silentCloseInputStream(inStream2);

		// Checks that the certificate is currently valid.
		if (caCertificate2 != null) {
			caCertificate2.checkValidity();
		} else {
			throw new CertificateException(
					"Embedded SSL certificate has expired.");
		}

		// These two are only what getAcceptedIssuers reports; trust decisions go through
		// keyStoreTrustManager.
		certificates = new X509Certificate[] { caCertificate1, caCertificate2 };

		// Trust manager backed by the supplied trust store, used to verify
		// that server chains are anchored in it.
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initializing with this key store makes it the only source of trust anchors, so the
		// platform's default CAs are not consulted.
		trustManagerFactory.init(keyStores);
		// Assumes the first trust manager is an X509TrustManager; the cast throws otherwise.
		final X509TrustManager keyStoreTrustManager = (X509TrustManager) trustManagerFactory
				.getTrustManagers()[0];

		// Creates a new SSL context which we will configure with our chain of
		// certificates.
		sslContext = SSLContext.getInstance("TLS");

		// Creates an array of TrustManagers, over-ridden to return our
		// collection of certificates.
		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			// Does nothing. Won't use client certificates anyway.
			public void checkClientTrusted(X509Certificate[] cert,
					String authType) throws CertificateException {
			}

			// Checks if the certificate chain is valid and trusted.
			public void checkServerTrusted(X509Certificate[] cert,
					String authType) throws CertificateException {
				// Every failure is collected here and rethrown once, wrapped in a
				// CertificateException, so callers see one exception type with the cause attached.
				Throwable error = null;

				if (cert != null && cert.length > 0) {
					if (authType != null && authType.length() > 0) {
						Log.i(logTag,
								"Chain includes " + cert.length
										+ " certificates.");
						try {

							// Checks that the certificate is currently valid.
							for (X509Certificate x509Certificate : cert) {
								// A single expired or not-yet-valid certificate anywhere in the
								// chain, intermediates included, rejects the whole chain.
								x509Certificate.checkValidity();
							}

							// Checks that the chain is trusted by the trust store.
							keyStoreTrustManager.checkServerTrusted(cert, authType);

						} catch (Exception err) {
							error = err;
						}
					} else {
						error = new CertificateException(
								"Authentication type is invalid.");
					}
				} else {
					error = new CertificateException(
							"Certificate chain is invalid.");
				}

				if (error != null) {
					Log.e(logTag, "Certificate error", error);
					throw new CertificateException(error);
				}
			}

			// Returns the embedded server-side certificate chain.
			public X509Certificate[] getAcceptedIssuers() {
				return certificates;
			}
		} };

		// Initializes the SSL context with the TrustManager array.
		sslContext.init(null, trustManagers, null);

		// Host names are verified against the server certificate.
		setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	}

	/**
	 * Returns a new unconnected socket created by the SSL context.
	 */
	@Override
	public Socket createSocket() throws IOException {
		Socket sock = sslContext.getSocketFactory()
				.createSocket();

		return sock;
	}

	/**
	 * Returns a new SSL socket layered over the given socket. Requires a
	 * server certificate with a domain that matches the supplied address, or
	 * will throw an exception.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Attempts to get InetAddress.hostName private member and set it to
		// the supplied host.
		setInetAddressHostName(socket, host);

		// Create socket from factory
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, host, port, autoClose);

		// Verify host name is valid.
		getHostnameVerifier().verify(host, sslSocket);

		return sslSocket;
	}

	/**
	 * Attempts to set the private member "hostName" on the InetAddress class.
	 * This will set the host name of the supplied Socket, which allows SNI to
	 * work.
	 */
	private void setInetAddressHostName(Socket socket, String host) {
		// Any failure is swallowed, including a missing field or an unconnected socket whose
		// getInetAddress is null. The socket is then layered without the host name being set.
		try {
			// If API level 4 or higher ...
			if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 4) {
				// Get private "hostName" field from InetAddress
				Field field = InetAddress.class
						.getDeclaredField("hostName");

				// Allow us to modify the field
				field.setAccessible(true);

				// Set the hostname.
				field.set(socket.getInetAddress(), host);
			}
		} catch (Exception err) {
			// Ignored: setting the hostname is best effort.
		}
	}
}
