// Stand-in for Google Play services' Plus Person (not available here): the signed-in member's
// profile. With no Google account on this phone there is never one.
package com.google.android.gms.plus.model.people;

public interface Person {

	String getDisplayName();
}
