/*
 * Sends one REST request described by a WebserviceParams and turns every outcome, success or
 * failure, into a ResponseEntity. Each call builds a fresh RestTemplate, picks the request factory
 * by the HTTPS flag, adds message converters matching the response type, and maps HTTP and other
 * exceptions to status-only responses.
 */
package com.alvelio.webservice;

import com.alvelio.async.ResponseType;
import com.alvelio.async.WebserviceParams;
import com.alvelio.common.Logger;

import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.feed.SyndFeedHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.xml.SimpleXmlHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class RestfulWebservice {

	/**
	 * Reassigned on every getResponse call, so it only holds the template of the latest request.
	 */
	RestTemplate restTemplate;

	public ResponseEntity<?> getResponse(WebserviceParams webserviceParam) {
		SelfcareSimpleClientHttpRequestFactory selfcareSimpleClientHttpRequestFactory = new SelfcareSimpleClientHttpRequestFactory();

		// HTTPS requests go through SelfcareSimpleClientHttpRequestFactory; other requests use the
		// template's default factory.
		if (webserviceParam.isHTTPS()) {
			restTemplate = new RestTemplate(selfcareSimpleClientHttpRequestFactory);
		} else {
			restTemplate = new RestTemplate();
		}

		ResponseEntity<?> resultData = null;


		final HttpHeaders headers = webserviceParam.getHttpHeaders();
		HttpEntity<?> httpEntity;
		// WebserviceParams defaults the body to an empty string, so the header-only entity is
		// built only when the body was set to null.
		if (webserviceParam.getBody() != null) {
			httpEntity = new HttpEntity(webserviceParam.getBody(), headers);
		} else {
			httpEntity = new HttpEntity(headers);
		}
		// FORM
		restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
		// A form converter is appended for every type before this switch; each case then appends
		// its converter after those the template already holds.
		switch (webserviceParam.getResponseType()) {
		case XML: {
			SimpleXmlHttpMessageConverter simpleXmlHttpMessageConverter = new SimpleXmlHttpMessageConverter();
			restTemplate.getMessageConverters().add(simpleXmlHttpMessageConverter);
			break;
		}
		case JSON: {
			GsonHttpMessageConverter gsonHttpMessageConverter = new GsonHttpMessageConverter();
			// Gson here only handles text/html content, so JSON served under another media type is
			// not matched by this converter.
			gsonHttpMessageConverter
					.setSupportedMediaTypes(Collections.singletonList(MediaType.TEXT_HTML));
			restTemplate.getMessageConverters().add(gsonHttpMessageConverter);
			break;
		}
		case PLAIN_TEXT: {
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			break;
		}
		case SYNC_FEED: {
			restTemplate.getMessageConverters().add(new SyndFeedHttpMessageConverter());
			break;
		}
		case FORM: {
			// FORM
			restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
			break;
		}
		default: {
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
			break;
		}
		}
		Logger.info("Before Webservice URL :: " + webserviceParam.getWebserviceURL() + " :: "
				+ webserviceParam.getHttpMethod());
		try {

			// The response body is converted to the expected response class, which defaults to
			// String.
			resultData = restTemplate.exchange(webserviceParam.getWebserviceURL(),
					webserviceParam.getHttpMethod(), httpEntity,
					webserviceParam.getExpectedResponseClass());
			if (resultData != null) {
				Logger.info("Response for URL :: " + webserviceParam.getWebserviceURL() + " :: "
						+ resultData.getStatusCode());
			}
		} catch (HttpServerErrorException exception) {
			// 5xx errors become a body-less response carrying the server's status.
			exception.printStackTrace();
			Logger.error("ERROR IN WEBSERVICE webserver: " + exception.getMessage());
			Logger.printStackTrace(exception);
			resultData = new ResponseEntity<Object>(exception.getStatusCode());
		} catch (HttpClientErrorException exception) {
			// Both 4xx branches return the status alone and differ only in the log message, so
			// callers see a 401 as UNAUTHORIZED.
			if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				resultData = new ResponseEntity<Object>(exception.getStatusCode());
				Logger.printStackTrace(exception);
				Logger.error("User UnAuthorised by webserver: " + exception.getMessage());
			} else {
				resultData = new ResponseEntity<Object>(exception.getStatusCode());
				Logger.printStackTrace(exception);
				Logger.error("ERROR IN WEBSERVICE client: " + exception.getMessage());
			}
		} catch (Exception exception) {
			// Any other failure, such as a connection error, is reported as 417
			// EXPECTATION_FAILED.
			exception.printStackTrace();
			Logger.error("ERROR IN WEBSERVICE webserver: " + exception.getMessage());
			Logger.printStackTrace(exception);
			resultData = new ResponseEntity<Object>(HttpStatus.EXPECTATION_FAILED);
		}

		// The result is null only if exchange itself returned null; every caught error yields a
		// status.
		return resultData;
	}

}
