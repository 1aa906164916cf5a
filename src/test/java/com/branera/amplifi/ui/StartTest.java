/*
 * Follows the first run of the app through the tutorial pager and the terms screen to login, and
 * covers rejecting the terms. It also checks the splash screen's handover timing on a cold and a
 * warm start. AppRunner starts the app and follow returns each activity that a click starts.
 */
package com.branera.amplifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branera.amplifi.AppRunner;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.base.SplashActivity;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.tutorial.TermsAndConditionsActivity;
import com.branera.amplifi.ui.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** S1: the first run goes through the tutorial and the terms to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTutorialThenTermsThenLogin() {
        // With no stored user and no link, the app opens on the tutorial.
        Activity tutorial = AppRunner.start(null);
        assertTrue(tutorial instanceof TutorialActivity);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        // There are seven pages; Get started stays hidden until the last page (index 6) is shown
        // and 500 ms have been settled.
        assertEquals(7, pager.getAdapter().getCount());
        View getStarted = tutorial.findViewById(R.id.b_get_started);
        assertEquals(View.GONE, getStarted.getVisibility());
        pager.setCurrentItem(6);
        AppRunner.settle(500);
        assertEquals(View.VISIBLE, getStarted.getVisibility());

        getStarted.performClick();
        Activity terms = AppRunner.follow();
        assertTrue(terms instanceof TermsAndConditionsActivity);
        terms.findViewById(R.id.btn_accept).performClick();
        assertTrue(AppRunner.follow() instanceof LoginActivity);
    }

    @Test
    public void splashHandsOverOnceASecondAfterItShowsOnAColdAndAWarmStart() throws InterruptedException {
        ActivityController<ProductSpecificSplashActivity> cold = Robolectric.buildActivity(ProductSpecificSplashActivity.class).create().start();
        // the app's offline editor gets ready meanwhile, off the main thread
        Thread.sleep(2000);
        handsOverOnceASecondAfterItShows(cold);
        // The second splash runs in the same application, with the offline editor already up,
        // which makes it the warm start; the same timing must hold.
        handsOverOnceASecondAfterItShows(Robolectric.buildActivity(ProductSpecificSplashActivity.class).create().start());
    }

    /**
     * Resumes and shows the splash, then settles 10 ms at a time until an activity start is
     * recorded, failing after 5 s. The handover must come no sooner than SPLASH_DELAY_MILLIS after
     * showing, and once it has been taken, a further 2 s must record no second start.
     */
    private static void handsOverOnceASecondAfterItShows(ActivityController<ProductSpecificSplashActivity> splash) {
        long shown = SystemClock.uptimeMillis();
        splash.postCreate(null).resume().visible();
        ShadowApplication app = shadowOf(AppRunner.app());
        while (app.peekNextStartedActivity() == null) {
            assertTrue(SystemClock.uptimeMillis() - shown < 5000);
            AppRunner.settle(10);
        }
        assertTrue(SystemClock.uptimeMillis() - shown >= SplashActivity.SPLASH_DELAY_MILLIS);
        // Takes the first start off the queue, so that the null check below can only see a second
        // one.
        app.getNextStartedActivity();
        AppRunner.settle(2000);
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void rejectingTheTermsCloses() {
        Activity tutorial = AppRunner.start(null);
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(6);
        AppRunner.settle(500);
        tutorial.findViewById(R.id.b_get_started).performClick();
        Activity terms = AppRunner.follow();
        terms.findViewById(R.id.btn_reject).performClick();
        // Reject finishes the terms activity instead of going on to login.
        assertTrue(terms.isFinishing());
    }
}
