/*
 * Test screen that puts TestCallsFragment into contentContainer under an action bar with home, up,
 * logo and title enabled. onCreate obtains a DM_Helper for this context and sets the app name,
 * taken from the it.velreria.mdm resources, as title. It has no other behaviour; everything else
 * comes from the fragment.
 */
package it.velreria.app.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import it.velreria.app.engine.helpers.DM_Helper;
import it.velreria.app.ui.fragments.TestCallsFragment;
import it.velreria.pedemontana.R;

/**
 * Suppresses lint warnings about calls to APIs newer than the minimum SDK.
 */
@SuppressLint("NewApi")
public class TestCallsActivity extends ActionBarActivity{

	Context context;
	DM_Helper dmHelper;
	
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		dmHelper = DM_Helper.getInstance(context);
		
		setContentView(R.layout.activity_test);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		setTitle(getString(it.velreria.mdm.R.string.app_name));
		
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager	.beginTransaction();
		Fragment mFrag = new TestCallsFragment();
		// The fragment is added, not replaced, into the container of activity_test.
		mFragmentTransaction.add(R.id.contentContainer, mFrag);
		mFragmentTransaction.commit();
		
	}
}
