package com.branera.amplifi.ui.drawer;

import android.support.v4.app.Fragment;

/**
 * What the hosting activity provides to the drawer: fragment navigation, title, logout and back
 * stack handling.
 */
public interface DrawerActivityInterface {
	public boolean isDrawerOpen();
	public void changeFragment(Fragment newFragment, boolean addToBackStack);
	public void addFragment(Fragment newFragment, boolean addToBackStack, String backStackName);
	public void setTitle(CharSequence title);
	public void switchToNowPlayerFragment(boolean shouldAddToBackStack);
	public void logout();
	public void popBackStackOnHandler();
}
