/*
 * Each host name check is passed unchanged to the default HttpsURLConnection verifier, after a
 * debug log line, so connections using this class behave as if they kept the default.
 */
package com.alvelio.webservice;

import com.alvelio.common.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 
 * Verifies host names with the platform's default host name verifier
 * 
 */
public class PlatformHostnameVerifier implements HostnameVerifier {

	/**
	 * Read once when the class loads, so a default verifier set later with
	 * setDefaultHostnameVerifier is not used here.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		Logger.debug("Coming to verify host name");
		return PLATFORM_VERIFIER.verify(hostname, session);
	}

}
