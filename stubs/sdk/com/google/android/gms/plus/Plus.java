// Stand-in for Google Play services' Plus entry point (not available here): the service, its
// options and scope for building a client, and the people and account look-ups. With no Google
// account on this phone there is no current person and no account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final Api<PlusOptions> API = new Api<PlusOptions>();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope();

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class PlusOptions {

		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {

			private Builder() {
			}

			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class People {

		private People() {
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			return null;
		}
	}

	public static final class Account {

		private Account() {
		}

		public String getAccountName(GoogleApiClient client) {
			return null;
		}
	}
}
