/*
 * Adds the jam-track screens to the main activity and acts as the delegate for the music-mode,
 * jam-track category, jam-track song and login-prompt fragments, turning each of their callbacks
 * into a fragment pushed with addFragment. A category passed in through a new intent is stored in
 * CategoryManager, and the cached-list flag it sets is later read when "my music" is opened.
 * Logging out also stops the music player service. Every event-bus handler is re-declared with
 * @Subscribe and passes its event straight to MainActivity, because Otto finds handlers from the
 * @Subscribe annotations on the registered object's own class.
 */
package com.branera.amplifi.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.branera.amplifi.cloud.InvalidApiKeyErrorEvent;
import com.branera.amplifi.cloud.InvalidTokenEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.device.events.DeviceConnectionFailedEvent;
import com.branera.amplifi.device.events.DeviceIsBrickedEvent;
import com.branera.amplifi.device.events.DeviceReconnectionAttemptEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.ForceUpdateDeviceEvent;
import com.branera.amplifi.device.events.OutdatedFirmwareDetectedEvent;
import com.branera.amplifi.device.events.TunerEngagedEvent;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.branera.amplifi.ui.editor.events.TweakAssignChangeEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateEngagedEvent;
import com.branera.amplifi.ui.login.LoginActivity;
import com.branera.amplifi.ui.music.JamTrackCategoriesFragment;
import com.branera.amplifi.ui.music.JamTrackSongsFragment;
import com.branera.amplifi.ui.music.MessageWithLoginDialog;
import com.branera.amplifi.ui.music.MusicFragment;
import com.branera.amplifi.ui.music.MusicFragmentEx;
import com.branera.amplifi.ui.music.MusicModeFragment;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;
import com.branera.amplifi.ui.music.NowPlayingFragmentEx;
import com.branera.amplifi.ui.music.interfaces.JamTrackCategoriesFragmentDelegate;
import com.branera.amplifi.ui.music.interfaces.JamTrackSongsFragmentDelegate;
import com.branera.amplifi.ui.music.interfaces.MessageWithLoginDialogDelegate;
import com.branera.amplifi.ui.music.interfaces.MusicModeFragmentDelegate;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.ui.player.NowPlayingFragment;
import com.squareup.otto.Subscribe;

/**
 * Extending the Main Activity class to add JamTracks functionality.
 */
public class MainActivityEx extends MainActivity implements MusicModeFragmentDelegate, JamTrackCategoriesFragmentDelegate, JamTrackSongsFragmentDelegate, MessageWithLoginDialogDelegate {



    @Override
    public void onPlayMyMusicClick() {
        // Missing user data counts as anonymous, so both cases show the login dialog instead of
        // the music library.
        UserData userData = AccountManager.getUserData(this);
        // Looks at account data, if this is an anonymous account, display the login dialog to sign into an account
        if (userData != null && !userData.isAnonymous()) {
            // Passes along whether the song comes from the cached list, a flag set in onNewIntent
            // when a category arrives.
            addFragment(MusicFragmentEx.newInstance(musicManager.isSongFromCachedList()), true, MusicFragment.TAG);
        } else {
            MessageWithLoginDialog.newInstance().show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The category is read before super.onNewIntent runs, so the base handling already sees
        // the updated CategoryManager state; an intent without "CATEGORY_VIEW" leaves that state
        // and the cached-list flag unchanged.
        CategoryView categoryView = intent.getParcelableExtra("CATEGORY_VIEW");
        if (categoryView != null) {
            CategoryManager.INSTANCE.setCategoryView(categoryView);
            musicManager.setSongsFromCachedList(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onSignInDialogClick() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK ends this task's whole back stack, so pressing back
        // from the login screen cannot return to this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // MusicModeFragmentDelegate functions

    @Override
    public void onPlayJamTrackClick() {
        // Pushed onto the back stack, so back returns to the music-mode screen.
        addFragment(JamTrackCategoriesFragment.newInstance(), true, JamTrackCategoriesFragment.TAG);
    }

    // JamTrackCategoriesFragmentDelegate functions

    @Override
    public void displayCategory(CategoryView categoryView) {
        // The chosen category goes into the song list; its own clicks come back through
        // onSongItemClick.
        addFragment(JamTrackSongsFragment.newInstance(categoryView), true, JamTrackSongsFragment.TAG);
    }

    @Override
    protected Fragment musicLibraryFragment() {
        // Replaces the base class's music library screen with the mode chooser, whose "my music"
        // and jam-track buttons call back into this activity.
        return MusicModeFragment.newInstance();
    }

    // JamTrackSongsFragmentDelegate functions

    @Override
    public void onSongItemClick(int position, CategoryView categoryView) {
        // The clicked position is not used; the player gets the whole category, tagged with
        // NowPlayingFragment's tag so it is found like the base player fragment.
        addFragment(NowPlayingFragmentEx.newInstance(categoryView), true, NowPlayingFragment.TAG);
    }

    @Override
    public void logout() {
        super.logout();

        // Runs after the base logout, so playback from the jam-track service stops once the
        // account is cleared.
        Intent intent = new Intent(this, MusicPlayerServiceEx.class);
        stopService(intent);
    }

    // Status change listeners

    @Override
    @Subscribe
    public void onDeviceStateChanged(DeviceStateChangeEvent connected) {
        // This handler and the ones below add no logic: each exists only so that the subscription
        // is declared on this class while MainActivity does the work.
        super.onDeviceStateChanged(connected);
    }

    @Override
    @Subscribe
    public void onDirtyPresetEvent(PresetParameterChangeEvent event) {
        super.onDirtyPresetEvent(event);
    }

    @Override
    @Subscribe
    public void onDirtyPresetEvent(FxReorderedEvent event) {
        super.onDirtyPresetEvent(event);
    }

    @Override
    @Subscribe
    public void onDirtyPresetEvent(TweakAssignChangeEvent event) {
        super.onDirtyPresetEvent(event);
    }

    @Override
    @Subscribe
    public void onInvalidTokenEvent(InvalidTokenEvent event) {
        super.onInvalidTokenEvent(event);
    }

    @Override
    @Subscribe
    public void onInvalidApiKeyErrorEvent(InvalidApiKeyErrorEvent apiKeyError) {
        super.onInvalidApiKeyErrorEvent(apiKeyError);
    }

    @Override
    @Subscribe
    public void onDeviceReconnectionAttempt(DeviceReconnectionAttemptEvent event) {
        super.onDeviceReconnectionAttempt(event);
    }

    @Override
    @Subscribe
    public void onDeviceConnectionFailed(DeviceConnectionFailedEvent event) {
        super.onDeviceConnectionFailed(event);
    }

    @Override
    @Subscribe
    public void verifyFirmwareVersionAndWarnUserIfNeeded(OutdatedFirmwareDetectedEvent event) {
        super.verifyFirmwareVersionAndWarnUserIfNeeded(event);
    }

    @Override
    @Subscribe
    public void deviceHasToBeUpdated(ForceUpdateDeviceEvent forceUpdateDeviceEvent) {
        super.deviceHasToBeUpdated(forceUpdateDeviceEvent);
    }

    @Override
    @Subscribe
    public void tunerEngagedEvent(TunerEngagedEvent tunerEngagedEvent) {
        super.tunerEngagedEvent(tunerEngagedEvent);
    }

    @Override
    @Subscribe
    public void firmwareUpdateEngaged(FirmwareUpdateEngagedEvent firmwareUpdateEngaged) {
        super.firmwareUpdateEngaged(firmwareUpdateEngaged);
    }

    @Override
    @Subscribe
    public void onDeviceBrickedEvent(DeviceIsBrickedEvent deviceIsBrickedEvent){
        // Same pass-through as the handlers above; removing any of these overrides may stop that
        // event from reaching MainActivity's handling.
        super.onDeviceBrickedEvent(deviceIsBrickedEvent);
    }

}
