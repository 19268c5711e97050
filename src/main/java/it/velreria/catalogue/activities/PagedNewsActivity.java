/*
 * Pages over the items of CurrentState.currentFeed in a ViewPager, building each page from its
 * position and the show_detail_link extra. The Up button closes the activity.
 */
package it.velreria.catalogue.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import it.velreria.catalogue.R;
import it.velreria.catalogue.controller.CurrentState;
import it.velreria.catalogue.fragments.NewsDetailFragment;
import it.velreria.catalogue.fragments.NewsFragment;

/**
 * The items of the current feed, one NewsDetailFragment a page, opened at extra news_position_key
 */
public class PagedNewsActivity extends ActionBarActivity {

	private static final String EXTRA_SHOW_DETAIL_LINK = "show_detail_link";

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paged_news_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle extras = getIntent().getExtras();
		// A launch without extras gets an empty Bundle, so the link reads as null and the start
		// position as 0.
		if (extras == null)
			extras = new Bundle();
		final String showDetailLink = extras.getString(EXTRA_SHOW_DETAIL_LINK);

		pager = (ViewPager) findViewById(R.id.news_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				// The feed is read on every call rather than cached, so a null feed gives an empty
				// pager instead of a crash.
				return (CurrentState.currentFeed == null) ? 0 : CurrentState.currentFeed.getRssItems().size();
			}

			@Override
			public Fragment getItem(int position) {
				return NewsDetailFragment.newInstance(showDetailLink, position);
			}
		});
		// This is set after the adapter so the pager already knows its page count, and ViewPager
		// clamps a position past the last item.
		pager.setCurrentItem(extras.getInt(NewsFragment.NEWS_POSITION_KEY, 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
