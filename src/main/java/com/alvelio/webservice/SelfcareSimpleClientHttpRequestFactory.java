package com.alvelio.webservice;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * Request factory for HTTPS web services: each HTTPS connection checks the host name with
 * {@link PlatformHostnameVerifier}
 * 
 */
public class SelfcareSimpleClientHttpRequestFactory extends SimpleClientHttpRequestFactory {

	@Override
	protected void prepareConnection(HttpURLConnection connection, String httpMethod) throws IOException {
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new PlatformHostnameVerifier());
		}
		super.prepareConnection(connection, httpMethod);
	}

}
