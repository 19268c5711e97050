/*
 * Carries a login result across the EventBus: provider name, token, optional secret, creation time
 * and expiry. The constants give the provider names used as socialName.
 */
package it.velreria.engine.socials;

public class SocialLoginEvent {
	
	public static final String TWITTER = "twitter";
	public static final String FACEBOOK = "facebook";
	public static final String GOOGLE = "google";
	
	public long type = 0;
	public long when = 0;
	public String socialName = null;
	public String accessToken = null;
	public String accessTokenSecret = null;
	/**
	 * Keeps -1 only until a constructor overwrites it with the token's expiry value.
	 */
	public long expire = -1;
	
	
	public SocialLoginEvent(long when, String socialName, String accessToken, long expire) {
		
		this.when = when;
		this.socialName = socialName;
		this.accessToken = accessToken;
		this.expire = expire;

	}
	/**
	 * Keeps the secret in its own field, whereas the four-argument form leaves accessTokenSecret
	 * null.
	 */
	public SocialLoginEvent(long when, String socialName, String accessToken, String accessTokenSecret, long expire) {
		
		this.when = when;
		this.socialName = socialName;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.expire = expire;

	}

	
}
