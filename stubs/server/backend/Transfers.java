/*
 * Part of the backend stand-in (see Backend): the endpoints of beneficiaries, transfers and paying merchants (issue 8).
 */
package backend;

final class Transfers {

	Transfers(Backend b) {
	}
}
