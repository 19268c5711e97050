/*
 * Stand-in for the Google OAuth 2.0 Api that scribe has in no release: Google's endpoints,
 * the token asked for with a POST and read from its JSON answer. Google's sign-in service itself
 * is not rebuilt here.
 */
package org.scribe.builder.api;

import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.JsonTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Verb;
import org.scribe.utils.OAuthEncoder;

public class Google2Api extends DefaultApi20 {

	@Override
	public String getAccessTokenEndpoint() {
		return "https://accounts.google.com/o/oauth2/token";
	}

	@Override
	public Verb getAccessTokenVerb() {
		return Verb.POST;
	}

	@Override
	public AccessTokenExtractor getAccessTokenExtractor() {
		return new JsonTokenExtractor();
	}

	@Override
	public String getAuthorizationUrl(OAuthConfig config) {
		String url = "https://accounts.google.com/o/oauth2/auth?response_type=code&client_id=" + config.getApiKey()
				+ "&redirect_uri=" + OAuthEncoder.encode(config.getCallback());
		return config.hasScope() ? url + "&scope=" + OAuthEncoder.encode(config.getScope()) : url;
	}
}
