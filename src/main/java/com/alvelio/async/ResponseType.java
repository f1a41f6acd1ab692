package com.alvelio.async;

/**
 *
 * This Enum is used to Map the response with the ResponseType 
 *
 */
public enum ResponseType {
	XML, JSON, PLAIN_TEXT, SYNC_FEED, FORM
}
