package com.branera.amplifi.ui.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.viewpagerindicator.CirclePageIndicator;

import roboguice.activity.RoboActivity;

/**
 * Pager of tutorial slides. "Get started" appears only on the last page and leads to the terms
 * screen.
 */
public class TutorialActivity extends RoboActivity {

    private static final String TAG = TutorialActivity.class.getSimpleName();
    private CirclePageIndicator mIndicator;
    private ViewPager viewPager;
    private Button getStartedButton;

    /**
     * Equals the number of TutorialScreens values.
     */
    public static final int TUTORIALS_SLIDES_NUMBER = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // This flag is set only by accepting the terms, so finishing the tutorial alone does not
        // skip it next time.
        if (AccountManager.wasTutorialSeen(this)) {
            openTermsAndConditionsActivityAndFinishCurrent();
        } else {
            // Must precede setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.tutorial_activity);

            mIndicator = (CirclePageIndicator)findViewById(R.id.vpi_tutorial_step);
            viewPager = (ViewPager)findViewById(R.id.pager);
            getStartedButton = (Button)findViewById(R.id.b_get_started);
            // Hidden until the last page is selected.
            getStartedButton.setVisibility(View.GONE);

            TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(this);
            viewPager.setAdapter(tutorialPagerAdapter);

            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTermsAndConditionsActivityAndFinishCurrent();
                }
            });

            // Registered on the indicator, not the pager, because setViewPager binds the indicator
            // as the pager's listener and it forwards page events here.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Fades in only when not already visible and no animation is running, so
                    // reselecting the last page does not restart the fade.
                    if (position == viewPager.getAdapter().getCount() - 1 && getStartedButton.getAnimation() == null && getStartedButton.getVisibility() != View.VISIBLE) {
                        getStartedButton.setVisibility(View.VISIBLE);
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(200);
                        getStartedButton.startAnimation(animation);
                    } else if (position != viewPager.getAdapter().getCount() - 1 && getStartedButton.getVisibility() == View.VISIBLE) {
                        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                        animation.setDuration(200);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                getStartedButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        getStartedButton.startAnimation(animation);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Binding happens last, after the adapter and listener are in place.
            mIndicator.setViewPager(viewPager);
        }
    }

    private void openTermsAndConditionsActivityAndFinishCurrent() {
        Intent intent = new Intent(TutorialActivity.this, TermsAndConditionsActivity.class);
        startActivity(intent);
        finish();
    }
}
