/*
 * Part of the backend stand-in (see Backend): the endpoints of adding money to the wallet, PayU and CCAvenue orders (issue 6).
 */
package backend;

final class Wallet {

	Wallet(Backend b) {
	}
}
