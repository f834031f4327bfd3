// Stand-in for the sign-in service of the app's server (part of StubServer).
package com.drarara.stubserver;

import com.drarara.messaging.model.SignInResponseMsg;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sign-in service of the app's server (part of StubServer): e-mail accounts made
 * by sign-up, the session tokens ("oat_...") handed out by user/sign_in, one-use temp tokens (QR
 * approval, Google), and accounts keyed by a Facebook or Google identity. Held in memory only.
 */
final class Accounts {

	static final class Account {
		final String email;
		String password;
		String firstName;
		String lastName;
		final Set<String> tokens = new HashSet<String>();
		String passwordResetToken;
		boolean facebookLinked;

		Account(String email) {
			this.email = email;
		}
	}

	private static final SecureRandom random = new SecureRandom();

	private final Map<String, Account> byEmail = new HashMap<String, Account>();
	private final Map<String, String> tempTokens = new HashMap<String, String>();
	private final Map<String, String> byIdentity = new HashMap<String, String>();

	/** Answers PUT user/sign_in for the providers onair, facebook and temptoken. */
	synchronized SignInResponseMsg signIn(String provider, String user, boolean create, String first, String last, String secret) {
		SignInResponseMsg r = new SignInResponseMsg();
		Account a = null;
		if ("onair".equals(provider)) {
			if (user == null || user.trim().length() == 0 || secret == null || secret.length() == 0) {
				return denied(r, "e-mail and password are required");
			}
			a = byEmail.get(key(user));
			if (a == null) {
				if (!create) {
					return denied(r, "unknown user " + user);
				}
				a = new Account(user.trim());
				a.password = secret;
				a.firstName = first;
				a.lastName = last;
				byEmail.put(key(user), a);
			} else if (!a.password.equals(secret)) {
				if (create) {
					r.setAccountAlreadyExists(Boolean.TRUE);
				}
				return denied(r, "wrong password");
			}
		} else if ("facebook".equals(provider) || "google".equals(provider)) {
			a = byIdentity(provider, secret, create);
			if (a == null) {
				return denied(r, "no account for this " + provider + " login");
			}
		} else if ("temptoken".equals(provider)) {
			String email = secret == null ? null : tempTokens.remove(secret);
			if (email == null || (user != null && !key(user).equals(key(email)))) {
				return denied(r, "invalid or used temp token");
			}
			a = byEmail.get(key(email));
		} else {
			return denied(r, "unknown provider " + provider);
		}
		r.token = "oat_" + randomToken();
		r.userId = a.email;
		a.tokens.add(r.token);
		return r;
	}

	/** The account of a Facebook token or Google account name, made on first use when allowed. */
	synchronized Account byIdentity(String provider, String identity, boolean create) {
		if (identity == null || identity.trim().length() == 0) {
			return null;
		}
		String id = provider + ":" + identity.trim();
		String email = byIdentity.get(id);
		if (email == null) {
			if (!create) {
				return null;
			}
			// A Google account name is an e-mail address; a Facebook token names no address, so one
			// is made from its digest.
			email = identity.contains("@") ? identity.trim() : provider + "-" + digest(identity).substring(0, 12) + "@" + provider + ".example";
			byIdentity.put(id, email);
		}
		Account a = byEmail.get(key(email));
		if (a == null) {
			a = new Account(email);
			a.password = randomToken();
			byEmail.put(key(email), a);
		}
		return a;
	}

	/** The account whose session token this is, or null. */
	synchronized Account authenticate(String user, String token) {
		if (user == null || token == null) {
			return null;
		}
		Account a = byEmail.get(key(user));
		return a != null && a.tokens.contains(token) ? a : null;
	}

	synchronized Account get(String user) {
		return user == null ? null : byEmail.get(key(user));
	}

	/** A one-use token that provider=temptoken exchanges for a session token. */
	synchronized String issueTempToken(Account a) {
		String t = "tmp_" + randomToken();
		tempTokens.put(t, a.email);
		return t;
	}

	/** Records a reset request; returns false for an unknown address. */
	synchronized boolean requestPasswordReset(String user) {
		Account a = get(user);
		if (a == null) {
			return false;
		}
		a.passwordResetToken = randomToken();
		return true;
	}

	/** The Facebook dialog came back for the user: the account is marked as linked. */
	synchronized boolean linkFacebook(String user) {
		Account a = get(user);
		if (a != null) {
			a.facebookLinked = true;
		}
		return a != null;
	}

	/** A signed-out device's token stops working. */
	synchronized void revoke(String user, String token) {
		Account a = get(user);
		if (a != null && token != null) {
			a.tokens.remove(token);
		}
	}

	private static SignInResponseMsg denied(SignInResponseMsg r, String why) {
		r.setAccessDenied(true);
		r.error = why;
		return r;
	}

	private static String key(String email) {
		return email.trim().toLowerCase();
	}

	static String randomToken() {
		return Long.toString(random.nextLong() & Long.MAX_VALUE, 36) + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
	}

	static String digest(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
				b.append(String.format("%02x", x & 0xff));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
