package com.ca.arcflash.ha.vmwaremanager.vapi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

// SSL helpers of the vAPI connection: vCenter servers mostly present self-signed certificates.
public class SslUtil
{
	private static final int CONNECT_TIMEOUT = 10000;

	private static Logger logger = Logger.getLogger(SslUtil.class);

	private static class TrustAllTrustManager implements X509TrustManager
	{
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
			// every certificate is trusted
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
			// every certificate is trusted
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}

	/**
	 * Each call builds a new TLS context whose only trust manager accepts any chain. No key
	 * managers are given, so no client certificate is offered.
	 */
	private static SSLContext createTrustAllContext() throws Exception
	{
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { new TrustAllTrustManager() }, new SecureRandom());
		return sslContext;
	}

	// the https connection, whose caller asked to ignore certificates, trusts every server certificate and host name
	public static void trustAllHttpsCertificates(HttpsURLConnection connection) throws Exception
	{
		connection.setSSLSocketFactory(createTrustAllContext().getSocketFactory());
		connection.setHostnameVerifier((hostname, session) -> true);
	}

	// a trust store holding the certificates that the server presents, unchecked (for callers that ignore
	// certificates); empty when it presents none
	public static KeyStore createTrustStoreForServer(String serverUrl) throws Exception
	{
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);

		URL url = new URL(serverUrl);
		// A URL with no explicit port reports -1, so the scheme's default is used instead, e.g.
		// 443 for https.
		int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		try (SSLSocket socket = (SSLSocket) createTrustAllContext().getSocketFactory().createSocket())
		{
			// Connecting before the handshake lets CONNECT_TIMEOUT (10 s) bound the connect step.
			socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT);
			socket.startHandshake();
			Certificate[] certificates = socket.getSession().getPeerCertificates();
			for (int i = 0; i < certificates.length; i++)
			{
				// The alias is the host plus the chain position, e.g. "host-0" for the server's
				// own certificate and "host-1" for its issuer, so the aliases within one store
				// never collide.
				trustStore.setCertificateEntry(url.getHost() + "-" + i, certificates[i]);
			}
		}
		catch (IOException e)
		{
			// An I/O failure is only logged, and the caller gets the store as it stands, empty if
			// the failure came before any entry was added.
			logger.debug("No certificate read from " + serverUrl + ": " + e);
		}
		return trustStore;
	}
}
