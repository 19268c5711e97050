/*
 * Hosts a single fragment whose class name arrives in the launch extras, passing it only the web
 * content URL. When that fragment implements InnerContentInterface, it gets the first chance to
 * handle back presses. INSTANCE holds the most recently created activity.
 */
package it.velreria.catalogue.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import it.velreria.catalogue.R;
import it.velreria.catalogue.model.InnerContentInterface;

public class InnerActivity extends ActionBarActivity {
    
    private static InnerActivity INSTANCE;

    public static final String FRAGMENT_TO_ATTACH_KEY = "fragment_to_attach_key";
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_activity_layout);
        INSTANCE = this;
        TextView view = (TextView) findViewById(R.id.nav_title);
        // The extras must be present and must name a Fragment class; Fragment.instantiate fails
        // with an exception otherwise.
        String className = getIntent().getExtras().getString(FRAGMENT_TO_ATTACH_KEY);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        fragment = null;
        bundle.putString("web_content_url_key", getIntent().getExtras().getString
                ("web_content_url_key"));
        fragment = Fragment.instantiate(this, className, bundle);
        ft.add(R.id.inner_activity_container, fragment, "");
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment is notified first, but the default back handling runs in both branches.
        if (fragment instanceof InnerContentInterface) {
            ((InnerContentInterface) fragment).onBackPressed();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public static InnerActivity getInstance() {
        return INSTANCE;
    }
}
