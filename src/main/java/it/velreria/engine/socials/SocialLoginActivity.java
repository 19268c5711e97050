/*
 * Hosts one social login fragment, chosen by the "type" intent extra, and acts as its
 * SocialLoginCallback. A token is turned into a SocialLoginEvent on the default EventBus, after
 * which the activity finishes. An error shows its text in place of the fragment.
 */
package it.velreria.engine.socials;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import it.velreria.pedemontana.R;

import org.scribe.model.Token;

public class SocialLoginActivity extends FragmentActivity implements SocialLoginCallback {

	View container;
	TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_login);

		container = findViewById(R.id.container);
		message = (TextView)findViewById(R.id.message);

		
		Fragment fragment = null;

		Bundle extras = getIntent().getExtras();
		// Any type other than the three names leaves fragment null, so the container stays empty.
		String type = extras.getString("type");

		if (type.equals("facebook")) {
			fragment = new FacebookFragment();
		}
		else if (type.equals("twitter")){
			fragment = new TwitterFragment();
		}
		else if (type.equals("google")){
			fragment = new GoogleFragment();
		}
		
		if (fragment != null) {
			
			if(extras != null)
				fragment.setArguments(extras);
			
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment)
					.commit();
		}
	}

	@Override
	public void onAccesstoken(String type, Token accessToken) {
		// For Twitter the token and secret are joined with one space, so token "t" and secret "s"
		// become "t s" in the accessToken field.
		if (type.equals("twitter"))
			EventBus.getDefault().post(new SocialLoginEvent(accessToken.getCreatedAt(), SocialLoginEvent.TWITTER, accessToken.getToken()+" "+accessToken.getSecret(), accessToken.getExpiresInMillis()));
		else
			EventBus.getDefault().post(new SocialLoginEvent(accessToken.getCreatedAt(), type, accessToken.getToken(), accessToken.getExpiresInMillis()));
		finish();
	}

	@Override
	public void onError(String error) {
		// The fragment container is hidden so that only the message text remains visible.
		message.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
		message.setText(error);
	}

}
