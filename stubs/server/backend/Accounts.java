/*
 * Part of the backend stand-in (see Backend): the endpoints of sign up, log in, session and
 * wallet balance (issue 5).
 */
package backend;

import static backend.Backend.json;

final class Accounts {

	Accounts(final Backend b) {
		b.route("/icashcard/member_type.php", r -> {
			Backend.Member m = b.member(r.param("user_mobileno"));
			return m == null ? json("STATUSCODE", "1", "STATUS", "You are not a registered member")
					: json("STATUSCODE", "0", "STATUS", "Success", "MEMBERTYPE", m.memberType);
		});
		b.route("/icashcard/check_card_balance.php", r -> {
			Backend.Member m = b.member(r.param("user_mobileno"));
			return m == null ? json("STATUSCODE", "1", "STATUS", "Invalid member")
					: json("STATUSCODE", "0", "BALANCE", Backend.money(m.balance));
		});
	}
}
