/*
 * Pages a ViewPager through every TutorialScreens constant, with the page index equal to the
 * constant's position in values(). instantiateItem inflates a page, fills it from that constant's
 * resource ids, adds it to the container and returns the view itself as the page key. destroyItem
 * removes that same view, and isViewFromObject compares by identity, which works because key and
 * view are one object.
 */
package com.branera.amplifi.ui.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.R;

/**
 * One page per TutorialScreens value, in declaration order, showing its title, subtitle, picture
 * and text.
 */
public class TutorialPagerAdapter extends PagerAdapter {

    private final LayoutInflater layoutInflater;

    public TutorialPagerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count follows the enum, so adding a constant adds a page.
        return TutorialScreens.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TutorialScreens screen = TutorialScreens.values()[position];
        // Not attached here because addView below adds the page to the container.
        View page = layoutInflater.inflate(R.layout.tutorial_page, container, false);

        ((ImageView) page.findViewById(R.id.iv_tutorial_picture)).setImageResource(screen.getDrawableId());
        ((TextView) page.findViewById(R.id.tv_tutorial_title)).setText(screen.getTitleStringId());
        ((TextView) page.findViewById(R.id.tv_tutorial_text)).setText(screen.getTextStringId());
        ((TextView) page.findViewById(R.id.tv_tutorial_subtitle)).setText(screen.getSubtStringId());

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
