/*
 * Operations that the activity hosting the drawer offers its fragments: replacing or adding
 * fragments with optional animation and a back-stack name, title updates, logout and back-stack
 * popping.
 */
package com.branera.amplifi.ui.drawer;

import android.support.v4.app.Fragment;

public interface DrawerActivityInterface {
	public boolean isDrawerOpen();
	public void changeFragment(Fragment newFragment, boolean showAnimations);
	public void addFragment(Fragment newFragment, boolean showAnimations, String backStackName);
	public void setTitle(CharSequence title);
	public void switchToNowPlayerFragment(boolean showAnimations);
	public void logout();
	public void popBackStackOnHandler();
}
