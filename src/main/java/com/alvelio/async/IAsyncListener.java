/*
 * Callback that receives URL-keyed responses and whether the user was authorised.
 */
package com.alvelio.async;

import java.util.Map;

import org.springframework.http.ResponseEntity;

public interface IAsyncListener {

	public void onDataRetrieve(Map<String, ResponseEntity<?>> response,boolean isUserAuthorised);
}
