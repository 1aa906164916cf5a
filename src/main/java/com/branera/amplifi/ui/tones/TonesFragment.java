/*
 * Hosts the tone library as two tabs, "My Tones" and "Favorites", each backed by its own child
 * fragment inside a FragmentTabHost. The tab titles are restyled once after the tabs are added. A
 * shared progress view is shown and hidden through the ShowParentProgressInterface methods, which
 * the tab fragments can use, and it is hidden again each time the screen resumes.
 */
package com.branera.amplifi.ui.tones;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.tones.interfaces.ShowParentProgressInterface;

public class TonesFragment extends AnalyticsRoboFragment implements ShowParentProgressInterface {

    private FragmentTabHost tabHost;

    private View progressBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.tones_fragment, container, false);
        tabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
        progressBarView = view.findViewById(R.id.customProgressView);

        // The host is bound to the child fragment manager and its content container before any tab
        // is added.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        // Each tab is tagged with its fragment's simple class name.
        tabHost.addTab(tabHost.newTabSpec(MyTonesFragment.class.getSimpleName()).setIndicator("My Tones"), MyTonesFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(FavoritesFragment.class.getSimpleName()).setIndicator("Favorites"), FavoritesFragment.class, null);

        // Every tab gets white, single-line title text with no padding and the themed background.
        for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
        {
            View tab = tabHost.getTabWidget().getChildTabViewAt(i);
            final TextView t = (TextView) tab.findViewById(android.R.id.title);
            t.setTextColor(getResources().getColor(R.color.white));
            t.setPadding(0, 0, 0, 0);
            t.setSingleLine();
            tab.setBackgroundResource(R.drawable.tab_indicator_theme);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_mytones);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on each resume so no progress indicator is left showing from before the pause.
        hideProgress();
    }

    @Override
    protected String getAnalyticsScreenName() {
        // Name under which this screen is reported to analytics.
        return "Librarian";
    }

    @Override
    public void showProgress() {
        progressBarView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBarView.setVisibility(View.GONE);
    }
}
