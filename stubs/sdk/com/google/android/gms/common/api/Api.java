// Stand-in for Google Play services' Api (not available here): names a service that a client is
// built with, and the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
