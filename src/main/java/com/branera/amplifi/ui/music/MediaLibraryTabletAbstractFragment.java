/*
 * Base for tablet library screens that show one child fragment in the current_fragment container.
 * Subclasses provide the default child and a back label, and showDefaultFragment swaps that child
 * in and resets the activity title.
 */
package com.branera.amplifi.ui.music;

import android.support.v4.app.Fragment;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;

public abstract class MediaLibraryTabletAbstractFragment extends AnalyticsRoboFragment {

	protected Fragment currentFragment;

	/**
	 * currentFragment must be set before this call, because the child transaction replaces the
	 * container with it.
	 */
	private void showCurrentFragment() {
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.current_fragment, currentFragment).commit();
	}

	public void showDefaultFragment() {
		currentFragment = getDefaultFragment();
		showCurrentFragment();

		getActivity().setTitle(R.string.title_library);
	}

	protected abstract Fragment getDefaultFragment();

	public abstract String getBackLabelText();
}
