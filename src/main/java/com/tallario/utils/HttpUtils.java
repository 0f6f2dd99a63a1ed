/*
 * Small blocking HTTP client on HttpURLConnection. get and post both pass into execute, which
 * treats a null body as GET and any body, even an empty one, as a form POST. HTTPS connections get
 * a socket factory built once from certificates in the app's raw resources, read through
 * NanDuApplication.instance. Every failure, including a status other than 200, comes back as null.
 */
package com.tallario.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.tallario.R;
import com.tallario._activity.NanDuApplication;

/**
 * Sends GET and POST requests and returns the answer, trusting the app's bundled certificates for HTTPS.
 */
public class HttpUtils {

	/**
	 * Applies to both connecting and reading, so each phase can wait up to 15 seconds.
	 */
	private static final int TIMEOUT_MILLIS = 15000;
	/**
	 * Built lazily by trusted() and then reused; the synchronized accessor keeps two threads from
	 * building it at the same time.
	 */
	private static SSLSocketFactory trusted;

	/** HTTPS trusts the two bundled certificates, as NanduClient does. */
	private static synchronized SSLSocketFactory trusted() throws Exception {
		// Any exception while loading a certificate propagates to execute, which turns it into a
		// null result, and the factory stays unset so the next call tries again.
		if (trusted == null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			for (int raw : new int[]{R.raw.api_ndapp_oeeee_com, R.raw.app_oeeee_com}) {
				InputStream in = NanDuApplication.instance.getResources().openRawResource(raw);
				X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
				in.close();
				// The alias adds the resource id to the subject name, so two certificates with the
				// same subject do not overwrite each other.
				store.setCertificateEntry(cert.getSubjectX500Principal().getName() + raw, cert);
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The trust manager is built from this store alone, so these certificates are the only
			// trust anchors for the app's HTTPS calls made here.
			tmf.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tmf.getTrustManagers(), null);
			trusted = context.getSocketFactory();
		}
		return trusted;
	}

	public static String get(String url) {
		return execute(url, null);
	}

	public static String post(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			// A null map posts an empty body, and null values become empty strings, e.g. {q="a b",
			// p=null} gives "q=a+b&p=" in the map's iteration order.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return execute(url, body.toString());
	}

	private static String execute(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (connection instanceof HttpsURLConnection) {
				((HttpsURLConnection) connection).setSSLSocketFactory(trusted());
			}
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status except 200, even another 2xx code, yields null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
