package com.alvelio.async;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

/**
 * This will take the responsibility to encapsulate all variables that is needed
 * for a webservice calling
 * 
 */
public class WebserviceParams {

	private HttpHeaders httpHeaders;
	private String webserviceURL;
	private HttpMethod httpMethod;
	private Object body;
	private ResponseType responseType;
	private Class<?> expectedResponseClass;
	private boolean isHTTPS;

	public WebserviceParams(String webserviceURL) {
		this.webserviceURL = webserviceURL;
		this.httpMethod = HttpMethod.GET;
		this.httpHeaders = new HttpHeaders();
		this.body = "";
		this.expectedResponseClass = String.class;
		setResponseType(ResponseType.PLAIN_TEXT);
		setHTTPS(false);
	}

	public void addHttpHeaders(String headerName, String headerValue) {
		getHttpHeaders().add(headerName, headerValue);
	}

	public void addHttpBody(Object value) {
		body = value;
	}

	/**
	 * Returns the HTTP headers of the request
	 * 
	 * @return the headers
	 */
	public HttpHeaders getHttpHeaders() {
		return httpHeaders;
	}

	/**
	 * This will return the httpBody
	 * 
	 * @return the body
	 */
	public Object getBody() {
		return body;
	}

	// Getters and Setters

	public String getWebserviceURL() {
		return webserviceURL;
	}

	public void setWebserviceURL(String webserviceURL) {
		this.webserviceURL = webserviceURL;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public Class<?> getExpectedResponseClass() {
		return expectedResponseClass;
	}

	public void setExpectedResponseClass(Class<?> expectedResponseClass) {
		this.expectedResponseClass = expectedResponseClass;
	}

	public ResponseType getResponseType() {
		return responseType;
	}

	public void setResponseType(ResponseType responseType) {
		this.responseType = responseType;
	}

	public boolean isHTTPS() {
		return isHTTPS;
	}

	public void setHTTPS(boolean isHTTPS) {
		this.isHTTPS = isHTTPS;
	}

	@Override
	public String toString() {
		// Only header names are printed so that tokens do not end up in the logs
		return "WebserviceParams [httpHeaders=" + (httpHeaders != null ? httpHeaders.keySet() : null)
				+ ", webserviceURL="
				+ webserviceURL + ", httpMethod=" + httpMethod + ", body=" + body
				+ ", responseType=" + responseType + ", expectedResponseClass="
				+ expectedResponseClass + "]";
	}

}
