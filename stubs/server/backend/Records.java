/*
 * Part of the backend stand-in (see Backend): the endpoints of transaction history, profile and location notifications (issue 10).
 */
package backend;

final class Records {

	Records(Backend b) {
	}
}
