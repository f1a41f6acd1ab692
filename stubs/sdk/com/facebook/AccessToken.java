// Stand-in for the Facebook Android SDK's AccessToken (not available here): only passed from a
// login result to a graph request. This stand-in signs nobody in, so none is ever made.
package com.facebook;

public final class AccessToken {
}
