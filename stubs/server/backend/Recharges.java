/*
 * Part of the backend stand-in (see Backend): the endpoints of mobile, postpaid, DTH and data-card recharge (issue 7).
 */
package backend;

final class Recharges {

	Recharges(Backend b) {
	}
}
