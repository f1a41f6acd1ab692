/*
 * Part of the backend stand-in (see Backend): the endpoints of deals online, deals near me and offers near me (issue 9).
 */
package backend;

final class Deals {

	Deals(Backend b) {
	}
}
