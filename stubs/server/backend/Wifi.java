/*
 * Part of the backend stand-in (see Backend): the endpoints of the free wifi hotspot: ads, usage recharge, install registration (issue 12).
 */
package backend;

final class Wifi {

	Wifi(Backend b) {
	}
}
