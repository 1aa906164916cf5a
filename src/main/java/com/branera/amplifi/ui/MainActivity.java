/*
 * Hosts the app's main screen: a navigation drawer picks which content fragment fills
 * R.id.container, and handlers marked @Subscribe react to Otto bus events about the device, tuner,
 * firmware, preset edits and tokens by showing or hiding dialogs and recolouring the action bar
 * title. onCreate opens the device connection, sets up the drawer and then picks the first screen
 * from the launch intent (shared tone link, now-playing request, or the editor). While resumed, a
 * single-thread scheduler runs a cloud sync every 15 minutes. onPause stops it and clears handler
 * runnables tagged with ACTIVITY_RESUMED_RUNNABLE_ID. mTitle and lastPosition are the screen state
 * shared by the drawer callbacks, the title logic and saved instance state, while the injected
 * editorBuffer decides the title colour and the tuner and firmware dialogs.
 */
package com.branera.amplifi.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.MainApplication;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.InvalidTokenEvent;
import com.branera.amplifi.cloud.sync.SyncAdapter;
import com.branera.amplifi.cloud.tone.GetToneFailureEvent;
import com.branera.amplifi.cloud.tone.GetToneResponseEvent;
import com.branera.amplifi.cloud.tone.GetToneSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.LocalStorage;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.DeviceConnectionManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.device.events.DeviceConnectionFailedEvent;
import com.branera.amplifi.device.events.DeviceIsBrickedEvent;
import com.branera.amplifi.device.events.DeviceReconnectionAttemptEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.ForceUpdateDeviceEvent;
import com.branera.amplifi.device.events.OutdatedFirmwareDetectedEvent;
import com.branera.amplifi.device.events.TunerEngagedEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.utils.IdentifiableRunnable;
import com.branera.amplifi.device.utils.ManagedHandler;
import com.branera.amplifi.helpers.AppRater;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.loaders.GetToneLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.base.DatabaseErrorAwareActivity;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.drawer.DrawerItems;
import com.branera.amplifi.ui.drawer.NavigationDrawerFragment;
import com.branera.amplifi.ui.drawer.ProductSpecificNavigationDrawerFragment;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.branera.amplifi.ui.editor.events.TweakAssignChangeEvent;
import com.branera.amplifi.ui.firmware.FirmwareUpdateDialogFragment;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateEngagedEvent;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.music.MusicFragmentEx;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;
import com.branera.amplifi.ui.music.NowPlayingFragmentEx;
import com.branera.amplifi.ui.player.NowPlayingFragment;
import com.branera.amplifi.ui.saveinfo.SaveInfoFragment;
import com.branera.amplifi.ui.settings.ProductSpecificSettingsFragment;
import com.branera.amplifi.ui.tones.ManageHardwareTonesFragment;
import com.branera.amplifi.ui.tones.SearchTonesFragment;
import com.branera.amplifi.ui.tones.TonesFragment;
import com.branera.amplifi.ui.tuner.TunerDialogFragment;
import com.branera.amplifi.ui.tuner.TunerFragment;
import com.branera.amplifi.ui.volume.ProductSpecificVolumeFragment;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the drawer's callback target and as the DrawerActivityInterface that fragments call to
 * swap, add or pop content, and it listens to back stack changes to keep the up arrow and title
 * colour current.
 */
public class MainActivity
        extends DatabaseErrorAwareActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        DrawerActivityInterface, FragmentManager.OnBackStackChangedListener {
    /**
     * Bundle key holding the tone id that checkIntentAndOpenSharedTone passes to initLoader and
     * onCreateLoader reads back.
     */
    public static final String ARGS_TONE_ID = "toneId";
    /**
     * Delay between onResume and the rate dialog appearing.
     */
    public static final int RATE_DIALOG_DELAY_MILLIS = 1500;
    /**
     * Tag for runnables posted to mHandler so onPause can remove them all at once;
     * nextInt(MAX_VALUE - 100) yields 0 to MAX_VALUE - 101, so adding 100 keeps the id between 100
     * and MAX_VALUE - 1.
     */
    public final static int ACTIVITY_RESUMED_RUNNABLE_ID = new Random().nextInt(Integer.MAX_VALUE - 100) + 100;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Saved state key for lastPosition.
     */
    private static final String EXTRA_LAST_POSITION = "EXTRA_LAST_POSITION";
    /**
     * Saved state key for mTitle.
     */
    public static final String LAST_TITLE = "lastTitle";
    @Inject
    MusicManager musicManager;
    /**
     * One past the highest drawer ordinal, so it never equals any item's ordinal; for example with
     * 8 items (ordinals 0 to 7) settings is 9, and lastPosition can tell settings apart from every
     * drawer item.
     */
    private int SETTINGS_POSITION = DrawerItems.values().length + 1;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private ProductSpecificNavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Ordinal of the drawer item last shown, or SETTINGS_POSITION; it is 0 on a fresh start and -1
     * if restored state lacks it, and the selection handlers compare against it to skip rebuilding
     * the same screen.
     */
    private int lastPosition;
    /**
     * Created in onCreate; runs fragment changes and pops posted with
     * ACTIVITY_RESUMED_RUNNABLE_ID, plus the delayed rate dialog.
     */
    private ManagedHandler mHandler;
    /**
     * Built once on first use and reused; dismissing it by any route logs the user out.
     */
    private AlertDialog reloginDialog;
    /**
     * System action bar title view found by resource name; it can be null, which
     * switchActionBarColorToRed checks before use.
     */
    private TextView actionBarTitle;
    /**
     * Kept so the tuner dialog can be dismissed later; after recreation it is found again by its
     * "TunerDialogFragment" tag.
     */
    private TunerDialogFragment tunerDialogFragment;
    private FirmwareUpdateDialogFragment firmwareUpdateDialogFragment;
    @Inject
    private DeviceConnectionManager deviceConnectionManager;
    /**
     * Replaced with a new executor on every onResume and shut down in onPause, because a shut-down
     * executor cannot schedule again.
     */
    private ScheduledExecutorService scheduler;
    /**
     * At most one connection status dialog is kept; showConnectionStatusDialog dismisses the old
     * one before building a new one.
     */
    private AlertDialog deviceConnectionStatusDialog;
    private AlertDialog outdatedFwDialog;
    @Inject
    private EditorBuffer editorBuffer;
    /**
     * Set from the "tone_uri" extra and left non-null until a successful tone load consumes it,
     * which is what lets that load switch to the editor.
     */
    private String linkedToneUriString;
    private AlertDialog turnOnBTDialog;

    /**
     * Loads a tone by id for a shared link and reports the result through onLoadFinished.
     */
    private LoaderManager.LoaderCallbacks<GetToneResponseEvent> getToneResponseEventLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<GetToneResponseEvent>() {
                @Override
                public Loader<GetToneResponseEvent> onCreateLoader(int id, Bundle args) {
                    Loader<GetToneResponseEvent> loader = null;
                    // With arguments the loader fetches the given tone id; without them the loader
                    // is built with no id.
                    if (args != null)
                        loader = new GetToneLoader(MainActivity.this, args.getLong(ARGS_TONE_ID));
                    else
                        loader = new GetToneLoader(MainActivity.this);
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<GetToneResponseEvent> loader, GetToneResponseEvent event) {
                    // A failed fetch only shows an alert crouton; the current screen stays.
                    if (event instanceof GetToneFailureEvent) {
                        Crouton.makeText(
                                MainActivity.this,
                                R.string.tone_loading_error,
                                Style.ALERT).show();
                        Log.d(TAG, "Get Tone failure");
                    } else if (event instanceof GetToneSuccessEvent &&
                            linkedToneUriString != null) {
                        // Posted with the resume-scoped id, so the editor switch is dropped if
                        // onPause runs first.
                        mHandler.postNow(new IdentifiableRunnable() {
                            @Override
                            public int getWhatIdentifier() {
                                return ACTIVITY_RESUMED_RUNNABLE_ID;
                            }

                            @Override
                            public void run() {
                                mNavigationDrawerFragment.selectItem(DrawerItems.EDITOR);
                            }
                        });
                        // Cleared so that a later successful load does not switch to the editor
                        // again.
                        linkedToneUriString = null;
                    }
                    // Destroying the finished loader lets the next initLoader with the same
                    // GetToneLoader.ID build a fresh loader with new arguments instead of reusing
                    // this one and its result.
                    getSupportLoaderManager().destroyLoader(loader.getId());
                }

                @Override
                public void onLoaderReset(Loader<GetToneResponseEvent> loader) {

                }
        };

    /**
     * Runs on the scheduler thread. If user data exists and requestFullSync returns false for the
     * username, the relogin dialog is shown. With no user data nothing happens.
     */
    private Runnable syncRunnable = new Runnable() {
            @Override
            public void run() {
                UserData userData = AccountManager.getUserData(MainActivity.this);
                if (userData != null) {
                    if (!SyncAdapter.requestFullSync(MainActivity.this, userData.getUsername())) {
                        // Runs on the scheduler's thread, and a dialog must be built on the main one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReloginDialog();
                            }
                        });
                    }
                }
            }
        };

    /**
     * Returns true when the intent's "isPlaying" extra is true; the drawer is closed first, the
     * editor becomes the base screen and the now-playing screen is pushed on top without
     * animation.
     */
    private boolean checkIntentAndShowPlayerIfNeeded(Intent intent) {
        boolean isFromNotification = intent.getBooleanExtra("isPlaying", false);
        if (isFromNotification) {
            // close the drawer before showing the player
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawer();
            }
            mNavigationDrawerFragment.selectItem(DrawerItems.EDITOR);
            switchToNowPlayerFragment(false);
        }
        return isFromNotification;
    }

    @Override
    public void switchToNowPlayerFragment(boolean showAnimations) {
        // Tagged with NowPlayingFragment.TAG so addFragment can pop an earlier now-playing entry;
        // the flag passed here is the negation of isSongFromCachedList, while musicLibraryFragment
        // passes it unchanged.
        addFragment(NowPlayingFragmentEx.newInstance(!musicManager.isSongFromCachedList()),
                showAnimations, NowPlayingFragment.TAG);
    }


    /**
     * Returns true whenever a "tone_uri" extra exists, even if parsing fails. The id is the text
     * after the first '=', so "a=42" loads tone 42. A value with no '=' or a non-number is caught
     * and shows the error crouton. The finally block selects the editor in every case where a link
     * was present.
     */
    private boolean checkIntentAndOpenSharedTone(Intent intent) {
        boolean linkedToneClicked = true;
        linkedToneUriString = intent.getStringExtra("tone_uri");

        if (linkedToneUriString != null) {
            try {
                Crashlytics.log("Opening tone from URL");
                long toneID = Long.parseLong(linkedToneUriString.split("=")[1]);
                Bundle args = new Bundle();
                args.putLong(ARGS_TONE_ID, toneID);
                getSupportLoaderManager().initLoader(GetToneLoader.ID, args, getToneResponseEventLoaderCallbacks);
            } catch (Exception ex) {
                Crouton.makeText(MainActivity.this, R.string.tone_loading_error, Style
                        .ALERT).show();
            } finally {
                mNavigationDrawerFragment.selectItem(DrawerItems.EDITOR);
            }
        } else {
            linkedToneClicked = false;
        }
        return linkedToneClicked;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A shared tone link wins; the now-playing extra is checked only when no link is present.
        if (!checkIntentAndOpenSharedTone(intent)) {
            checkIntentAndShowPlayerIfNeeded(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // if this is phone, force portrait orientation
        if (!MainApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        // Keeps the screen on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mHandler = new ManagedHandler();

        scheduler = Executors.newScheduledThreadPool(1);

        // Paired with close in onDestroy; it opens before the drawer is set up, so a device state
        // change arrives at a drawer that may not be set up yet only if delivered synchronously
        // here.
        deviceConnectionManager.open(this);
        // look up the system action bar title view so its text color can be changed
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        actionBarTitle = ((TextView) findViewById(titleId));

        // The drawer must be set up before any selectItem call below, since selecting an item ends
        // in onNavigationDrawerItemSelected.
        mNavigationDrawerFragment = (ProductSpecificNavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // On a fresh start the screen is chosen in order: shared tone, then now-playing, then the
        // editor. After recreation, title, position and tuner dialog are restored instead and the
        // fragment manager keeps the content.
        if (savedInstanceState == null) {
            if (getIntent() != null && !checkIntentAndOpenSharedTone(getIntent()) && !checkIntentAndShowPlayerIfNeeded(getIntent())) {
                mNavigationDrawerFragment.selectItem(DrawerItems.EDITOR);
            }
        } else {
            mTitle = savedInstanceState.getCharSequence(LAST_TITLE);
            // -1 is used when no position was saved, so the next selection of any item is never
            // skipped as a repeat.
            lastPosition = savedInstanceState.getInt(EXTRA_LAST_POSITION, -1);
            tunerDialogFragment = (TunerDialogFragment) getSupportFragmentManager().findFragmentByTag("TunerDialogFragment");
        }
        // Registered after the initial screen is chosen; shouldDisplayHomeUp is then called
        // directly to set the indicator for the current back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        shouldDisplayHomeUp();

        // Decided once per creation; onResume shows it at most once, and only if no Bluetooth
        // dialog is pending.
        if (AppRater.shouldShowRateDialog(this)) {
            showRateDialog = true;
            rateAppDialog = AppRater.prepareRateDialog(this);
        } else {
            showRateDialog = false;
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "OnDestroy called!");
        // Pending croutons are cancelled and the device connection closed before the base class
        // tears the activity down.
        Crouton.cancelAllCroutons();
        deviceConnectionManager.close(MainActivity.this);
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
        shouldChangeActionBarColor();
    }

    public void shouldChangeActionBarColor() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        shouldChangeActionBarColor(currentFragment);
    }

    /**
     * The title turns red only when the editor or save info screen is in front, the drawer is
     * closed and editorBuffer reports unsaved changes; in every other case it is set back to
     * white.
     */
    public void shouldChangeActionBarColor(Fragment currentFragment) {
        boolean shouldChangeActionBarColor =
                (currentFragment instanceof EditorFragment ||
                        currentFragment instanceof SaveInfoFragment) && !mNavigationDrawerFragment.isDrawerOpen();
        if (shouldChangeActionBarColor) {
            shouldChangeActionBarColor = editorBuffer.isDirty();
        }
        switchActionBarColorToRed(shouldChangeActionBarColor);
    }

    public void switchActionBarColorToRed(boolean shouldChangeActionBarColor) {
        if (actionBarTitle != null) {
            if (shouldChangeActionBarColor) {
                actionBarTitle.setTextColor(getResources().getColor(R.color.light_red));
            } else {
                actionBarTitle.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void shouldDisplayHomeUp() {
        // With any back stack entry the drawer icon is turned off so the toggle shows an up arrow
        // instead; home-as-up stays enabled in both cases.
        boolean canback = getSupportFragmentManager().getBackStackEntryCount() > 0;
        mNavigationDrawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(!canback);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onNavigateUp() {
        // Pops one back stack entry when present; otherwise the platform's up handling runs. On
        // platforms where that method is missing, the NoSuchMethodError is caught and false is
        // returned.
        boolean canback = getSupportFragmentManager().getBackStackEntryCount() > 0;

        if (canback) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        boolean result = false;
        try {
            result = super.onNavigateUp();
        } catch (NoSuchMethodError e) {
            //there is no method in this version of android :(
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new executor is needed here because onPause shut down the previous one.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        UserData userData = AccountManager.getUserData(this);
        // A user with a token syncs at once and then every 15 minutes; an anonymous user gets
        // neither sync nor dialog; with no user data, or with data that is neither, the relogin
        // dialog appears.
        if (userData != null && userData.hasUserToken()) {
            scheduler.scheduleAtFixedRate(syncRunnable, 0, 15L, TimeUnit
                    .MINUTES);
        } else if (userData != null && userData.isAnonymous()) {

        } else {
            showReloginDialog();
        }


        // The rate dialog is held back whenever a Bluetooth dialog was prepared in this or an
        // earlier resume and not yet cleared by onPause.
        if (Utils.shouldShowBluetoothDialog()) {
            turnOnBTDialog = Utils.prepareBluetoothDialog(this);
            if (!isFinishing()) {
                turnOnBTDialog.show();
            }
        }

        if (turnOnBTDialog == null && showRateDialog) {
            // Cleared before posting so the rate dialog is scheduled at most once per creation of
            // the activity.
            showRateDialog = false;
            mHandler.postDelayed(rateDialogRunnable, RATE_DIALOG_DELAY_MILLIS);
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (editorBuffer.isTunerEngaged()) {
            showTunerDialogFragment();
        } else {
            hideTunerDialogFragmentOrCloseTunerFragment();
        }

        if (editorBuffer.isFirmwareUpdating()) {
            showFirmwareUpdateDialogFragment(editorBuffer.getConnectedLine6Device());
        } else {
            hideFirmwareUpdateDialogFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic sync; onResume will create a new scheduler.
        scheduler.shutdown();
        // Drops queued fragment changes, pops and the editor switch tagged with the resume id, so
        // none of them runs while paused.
        mHandler.removeAllForId(ACTIVITY_RESUMED_RUNNABLE_ID);

        if (deviceConnectionStatusDialog != null && deviceConnectionStatusDialog.isShowing()) {
            deviceConnectionStatusDialog.dismiss();
        }
        dismissOutdatedFwDialog();
        // Nulled as well as dismissed, so the next onResume's turnOnBTDialog == null check
        // reflects only a freshly prepared dialog.
        if (turnOnBTDialog != null && turnOnBTDialog.isShowing()) {
            turnOnBTDialog.dismiss();
            turnOnBTDialog = null;
        }
        if (rateAppDialog != null && rateAppDialog.isShowing()) {
            rateAppDialog.dismiss();
        }

        // Cancels a rate dialog still waiting on its delay; since showRateDialog was already
        // cleared, a cancelled rate dialog is not shown again for this activity.
        if (mHandler != null && rateDialogRunnable != null) {
            mHandler.removeCallbacks(rateDialogRunnable);
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mTitle and lastPosition are restored in onCreate from these keys.
        outState.putCharSequence(LAST_TITLE, mTitle);
        outState.putInt(EXTRA_LAST_POSITION, lastPosition);
    }

    @Override
    public void onNavigationDrawerItemSelected(DrawerItems item) {
        // update the main content by replacing fragments
        if (lastPosition != item.ordinal() ||
                getSupportFragmentManager().getBackStackEntryCount() != 0) {
            lastPosition = item.ordinal();
            Fragment currentFragment = null;
            switch (item) {
                case MY_TONES:
                    currentFragment = new TonesFragment();
                    break;
                case TONE_SEARCH:
                    currentFragment = new SearchTonesFragment();
                    break;
                case HARDWARE:
                    currentFragment = new ManageHardwareTonesFragment();
                    break;
                case EDITOR:
                    currentFragment = new EditorFragment();
                    break;
                case MUSIC_LIBRARY:
                    currentFragment = musicLibraryFragment();
                    break;
                case TUNER:
                    currentFragment = TunerFragment.newInstance(false);
                    break;
                case LEVEL:
                    currentFragment = new ProductSpecificVolumeFragment();
                    break;
                default:
                    break;
            }
            // Replaces content without animation, without adding a back stack entry, and after
            // popping the whole back stack, so a drawer choice always starts a fresh stack.
            changeFragment(currentFragment, false, false, true);
            onSectionAttached(item);
        }
    }

    /**
     * Protected and non-final, so a subclass can supply a different music library screen.
     */
    protected Fragment musicLibraryFragment() {
        return MusicFragmentEx.newInstance(musicManager.isSongFromCachedList());
    }

    @Override
    public void onSettingsSelected() {
        // update the main content by replacing fragments
        if (lastPosition != SETTINGS_POSITION ||
                getSupportFragmentManager().getBackStackEntryCount() != 0) {
            lastPosition = SETTINGS_POSITION;
            Fragment currentFragment = new ProductSpecificSettingsFragment();

            changeFragment(currentFragment, false, false, true);

            onSettingsSectionAttached();
        }
    }

    /**
     * Called on every drawer item's click, to reflect the attached section
     *
     * @param item selected drawer item
     */
    public void onSectionAttached(DrawerItems item) {
        // HARDWARE takes its title from R.string.title_hardware, which onDeviceStateChanged
        // compares against to detect the hardware screen; every other item uses its own label.
        switch (item) {
            case HARDWARE:
                mTitle = getString(R.string.title_hardware);
                break;
            default:
                mTitle = item.getLabel();
                break;
        }
    }

    /**
     * Called on the settings's item click, to reflect the attached section
     */
    public void onSettingsSectionAttached() {
        mTitle = getString(R.string.title_settings);
    }

    /**
     * Applies mTitle to the action bar and recomputes the title colour; called from
     * onCreateOptionsMenu and setTitle.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
        shouldChangeActionBarColor();
    }

    @Override
    public boolean isDrawerOpen() {
        return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    public void changeFragment(final Fragment fragment, final boolean showAnimations) {
        mHandler.postNow(new IdentifiableRunnable() {
            @Override
            public void run() {
                changeFragment(fragment, showAnimations, true, false);
            }

            @Override
            public int getWhatIdentifier() {
                return ACTIVITY_RESUMED_RUNNABLE_ID;
            }
        });
    }

    /**
     * The pop is requested before the new replace is committed; with a null name and
     * POP_BACK_STACK_INCLUSIVE it removes every entry. commitAllowingStateLoss lets this run even
     * after state was saved.
     */
    public void changeFragment(Fragment fragment, boolean showAnimations, boolean addToBackStack, boolean popBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (popBackStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (showAnimations) {
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                            R.anim.slide_in_right, R.anim.slide_out_left);
        }
        fragmentTransaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();

        // The new fragment is passed in directly because commit runs later, so findFragmentById
        // would still return the old fragment at this point.
        shouldChangeActionBarColor(fragment);
    }

    @Override
    public void addFragment(Fragment fragment, boolean showAnimations, String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(fragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (showAnimations) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
        fragmentTransaction.replace(R.id.container, fragment, fragmentTag);
        fragmentTransaction.addToBackStack(fragmentTag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void popBackStackOnHandler() {
        mHandler.postNow(new IdentifiableRunnable() {
            @Override
            public void run() {
                getSupportFragmentManager().popBackStack();
            }

            @Override
            public int getWhatIdentifier() {
                return ACTIVITY_RESUMED_RUNNABLE_ID;
            }
        });
    }

    @Override
    public void logout() {
        AccountManager.clearUserData(this);
        LocalStorage.clearLocalStorage(this);

        Intent musicPlayerServiceIntent = new Intent(this, MusicPlayerServiceEx.class);
        stopService(musicPlayerServiceIntent);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With the drawer open no menu is inflated and the title is forced white; the drawer then
        // controls the action bar.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main, menu);
            restoreActionBar();
            return true;
        }
        switchActionBarColorToRed(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!isDrawerOpen()) {
            mTitle = title;
            restoreActionBar();
        }
        super.setTitle(title);
    }

    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent connected) {
        mNavigationDrawerFragment.invalidate();
        if (!connected.isDeviceConnected()) {
            if (mTitle.equals(getString(R.string.title_hardware))) {
                setTitle(getString(R.string.title_hardware_disconnected));
            }
        }
    }

    /**
     * Each of the three edit events recomputes the title colour, which turns red once editorBuffer
     * is dirty and the editor or save info screen is in front.
     */
    @Subscribe
    public void onDirtyPresetEvent(PresetParameterChangeEvent event) {
        shouldChangeActionBarColor();
    }

    @Subscribe
    public void onDirtyPresetEvent(FxReorderedEvent event) {
        shouldChangeActionBarColor();
    }

    @Subscribe
    public void onDirtyPresetEvent(TweakAssignChangeEvent event) {
        shouldChangeActionBarColor();
    }

    @Subscribe
    public void onInvalidTokenEvent(InvalidTokenEvent event) {
        showReloginDialog();
    }

    /**
     * Reached from the sync thread through runOnUiThread, from onResume and from
     * InvalidTokenEvent. The dialog is built once, is not shown twice at the same time, and is
     * skipped while finishing. Its dismiss listener logs out, so the OK button and any other
     * dismissal both end the session.
     */
    public void showReloginDialog() {
        if (reloginDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
            builder.setMessage(getString(R.string.relogin_message))
                    .setTitle(getString(R.string.token_expired));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            reloginDialog = builder.create();
            Utils.styleAlertDialog(reloginDialog, this);
            reloginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                   @Override
                                                   public void onDismiss(DialogInterface dialog) {
                                                       MainActivity.this.logout();
                                                   }
                                               }
            );
        }
        if (!reloginDialog.isShowing()) {
            if (!isFinishing()) {
                reloginDialog.show();
            }
        }
    }

    @Subscribe
    @Override
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent apiKeyError) {
        super.onInvalidApiKeyErrorEvent(apiKeyError);
    }

    @Subscribe
    public void onDeviceReconnectionAttempt(DeviceReconnectionAttemptEvent event) {
        // The reconnecting message is formatted with the model name from the event.
        String message = String.format(getString(R.string.device_reconnecting_message), event.getModelName());
        String title = getString(R.string.device_reconnetion);
        showConnectionStatusDialog(message, title);
    }

    @Subscribe
    public void onDeviceConnectionFailed(DeviceConnectionFailedEvent event) {
        String message = getString(R.string.device_out_of_reach);
        String title = getString(R.string.device_connetion_failed);
        showConnectionStatusDialog(message, title);
    }

    @Subscribe
    public void verifyFirmwareVersionAndWarnUserIfNeeded(final OutdatedFirmwareDetectedEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setMessage(getResources().getString(R.string.old_fw_dialog_text));
        builder.setTitle(R.string.device_update);
        final Context activity = this;
        builder.setPositiveButton(R.string.old_fw_dialog_show_bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getResources().getString(R.string.old_fw_dialog_link)));
                if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(browserIntent);
                }
            }
        });
        builder.setNegativeButton(R.string.old_fw_dialog_ignore_bt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dismissOutdatedFwDialog();
        outdatedFwDialog = builder.create();
        Utils.styleAlertDialog(outdatedFwDialog, this);
        if (!isFinishing()) {
            outdatedFwDialog.show();
        }
    }

    @Subscribe
    public void deviceHasToBeUpdated(ForceUpdateDeviceEvent forceUpdateDeviceEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setMessage(getResources().getString(R.string.force_update_dialog_text));
        builder.setTitle(R.string.device_update);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        Utils.styleAlertDialog(alertDialog, this);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void dismissOutdatedFwDialog() {
        if (outdatedFwDialog != null && outdatedFwDialog.isShowing()) {
            outdatedFwDialog.dismiss();
        }
    }

    /**
     * Replaces any visible status dialog with a new one; the finishing check is made both before
     * building and again before showing.
     */
    public void showConnectionStatusDialog(String message, String title) {
        if (deviceConnectionStatusDialog != null && deviceConnectionStatusDialog.isShowing()) {
            deviceConnectionStatusDialog.dismiss();
        }
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
            builder.setMessage(message).setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            deviceConnectionStatusDialog = builder.create();
            Utils.styleAlertDialog(deviceConnectionStatusDialog, this);
            if (!isFinishing()) {
                deviceConnectionStatusDialog.show();
            }
        }
    }

    @Subscribe
    public void tunerEngagedEvent(TunerEngagedEvent tunerEngagedEvent) {
        if (tunerEngagedEvent.isEngaged() && tunerEngagedEvent.isOnDevice()) {
            showTunerDialogFragment();
        } else if (!tunerEngagedEvent.isEngaged()) {
            hideTunerDialogFragmentOrCloseTunerFragment();
        }
    }

    @Subscribe
    public void firmwareUpdateEngaged(FirmwareUpdateEngagedEvent firmwareUpdateEngaged) {
        if (firmwareUpdateEngaged.isEngaged()) {
            showFirmwareUpdateDialogFragment(editorBuffer.getConnectedLine6Device());
        } else {
            hideFirmwareUpdateDialogFragment();
        }
    }

    /**
     * Skipped when the full tuner screen is already in front or a dialog created earlier is still
     * added, so at most one tuner dialog shows.
     */
    public void showTunerDialogFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(currentFragment instanceof TunerFragment ) && (tunerDialogFragment == null || !tunerDialogFragment.isAdded())) {
            tunerDialogFragment = new TunerDialogFragment();
            tunerDialogFragment.show(getSupportFragmentManager(),
                    "TunerDialogFragment");
        }

    }

    public void hideTunerDialogFragmentOrCloseTunerFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // On the full tuner screen a disengage returns the content to the editor instead of
        // dismissing a dialog.
        if (currentFragment instanceof TunerFragment) {
            // on the full tuner screen, go back to the editor
            mNavigationDrawerFragment.selectItem(DrawerItems.EDITOR);
        } else if (tunerDialogFragment != null && tunerDialogFragment.isAdded()) {
            // dismissAllowingStateLoss lets this run from onResumeFragments or bus events even
            // after state was saved.
            tunerDialogFragment.dismissAllowingStateLoss();
        }
    }

    public void showFirmwareUpdateDialogFragment(ConnectedLine6Device connectedLine6Device) {
        // A new firmware dialog for the current device is created only when none is added,
        // following the same pattern as the tuner dialog.
        if (firmwareUpdateDialogFragment == null || !firmwareUpdateDialogFragment.isAdded()) {
            firmwareUpdateDialogFragment = FirmwareUpdateDialogFragment.newInstance(connectedLine6Device);
            firmwareUpdateDialogFragment.show(getSupportFragmentManager(),
                    FirmwareUpdateDialogFragment.TAG_NAME);
        }
    }

    public void hideFirmwareUpdateDialogFragment() {
        if (firmwareUpdateDialogFragment != null && firmwareUpdateDialogFragment.isAdded()) {
            firmwareUpdateDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Subscribe
    public void onDeviceBrickedEvent(DeviceIsBrickedEvent deviceIsBrickedEvent) {
        showDeviceBrickedDialog();
    }

    /**
     * Built anew for each DeviceIsBrickedEvent and not kept in a field, so onPause leaves it
     * showing.
     */
    private void showDeviceBrickedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setMessage(getResources().getString(R.string.device_bricked_message));
        builder.setTitle(R.string.device_update);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog deviceBrickedDialog = builder.create();
        Utils.styleAlertDialog(deviceBrickedDialog, this);
        if (!isFinishing()) {
            deviceBrickedDialog.show();
        }
    }

    /**
     * Set in onCreate from AppRater and cleared by onResume once the delayed dialog has been
     * posted.
     */
    private boolean showRateDialog = false;

    /**
     * Prepared in onCreate only when the rate dialog should show, and dismissed in onPause if
     * visible.
     */
    private AlertDialog rateAppDialog;

    /**
     * Runs RATE_DIALOG_DELAY_MILLIS after onResume posts it, and is removed in onPause if it has
     * not run by then.
     */
    private Runnable rateDialogRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                rateAppDialog.show();
            }
        }
    };

}
