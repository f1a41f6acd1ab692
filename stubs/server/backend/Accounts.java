/*
 * Part of the backend stand-in (see Backend): the endpoints of sign up, log in, session, wallet balance (issue 5).
 */
package backend;

final class Accounts {

	Accounts(Backend b) {
	}
}
