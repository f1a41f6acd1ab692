// Stand-in for the Facebook Android SDK's GraphResponse (not available here): the app only
// receives it as a callback parameter.
package com.facebook;

public class GraphResponse {
}
