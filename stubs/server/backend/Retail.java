/*
 * Part of the backend stand-in (see Backend): the endpoints of partner retailers, catalogue and cart (issue 11).
 */
package backend;

final class Retail {

	Retail(Backend b) {
	}
}
