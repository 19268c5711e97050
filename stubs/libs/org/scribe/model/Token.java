/*
 * Stand-in for scribe's Token: the app calls getCreatedAt() and getExpiresInMillis(), which no
 * scribe release has, so this class takes the place of scribe 1.3.5's Token with the members
 * scribe itself and the app call.
 */
package org.scribe.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Token implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Pattern EXPIRES = Pattern.compile("expires(?:_in)?\"?\\s*[=:]\\s*\"?(\\d+)");

	private final String token;
	private final String secret;
	private final String rawResponse;
	private final long createdAt = System.currentTimeMillis();

	public Token(String token, String secret) {
		this(token, secret, null);
	}

	/**
	 * A null token or secret is kept here, unlike scribe's Token, which throws.
	 */
	public Token(String token, String secret, String rawResponse) {
		this.token = token;
		this.secret = secret;
		this.rawResponse = rawResponse;
	}

	public static Token empty() {
		return new Token("", "");
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public boolean isEmpty() {
		return "".equals(token) && "".equals(secret);
	}

	/** When this token was received. */
	public long getCreatedAt() {
		return createdAt;
	}

	/** The lifetime the provider gave in its answer (expires or expires_in, seconds), in ms; -1 when none. */
	public long getExpiresInMillis() {
		if (rawResponse == null)
			return -1;
		Matcher m = EXPIRES.matcher(rawResponse);
		return m.find() ? Long.parseLong(m.group(1)) * 1000 : -1;
	}

	@Override
	public String toString() {
		return String.format("Token[%s , %s]", token, secret);
	}
}
