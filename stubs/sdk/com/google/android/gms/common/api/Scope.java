// Stand-in for Google Play services' Scope (not available here): an access scope a client asks for.
package com.google.android.gms.common.api;

public final class Scope {
}
