/*
 * Lets a host activity receive a login's token with its provider name, or an error text.
 */
package it.velreria.engine.socials;

import org.scribe.model.Token;

public interface SocialLoginCallback {

	public void onAccesstoken(String type, Token accessToken);
	public void onError(String error);
}
