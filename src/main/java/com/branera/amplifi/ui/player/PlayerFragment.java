/*
 * Shows the current song's title, artist, elapsed and remaining time, and the play, previous, next
 * and repeat controls, all driven by a bound MusicPlayerService. onStart starts and binds the
 * service. When the connection arrives, the fragment stores the service, hides the playing
 * notification, registers itself as the player-state listener and refreshes the UI. updatePlayerUI
 * fills in labels and button states, then posts prepareUIRunnable, which wires every listener and
 * starts a one-second ticker. If the fragment is not resumed, that step waits for onResume. The
 * parent fragment is cast to PlayerFragmentListener and told the current song whenever a new one
 * plays.
 */
package com.branera.amplifi.ui.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.music.MusicPlayerService;
import com.branera.amplifi.ui.music.MusicPlayerServiceEx;
import com.branera.amplifi.ui.music.models.Song;

import roboguice.fragment.RoboFragment;

public class PlayerFragment extends RoboFragment implements MusicPlayerService.PlayerStateListener {

    private PlayerFragmentListener playerFragmentListener;

    private View prevImageButton;
    private View nextImageButton;
    private ImageView repeatImageButton;
    private TextView songTitleTextView;
    private TextView songAuthorTextView;
    private TextView songTimeTextView;
    private TextView songTimeLeftTextView;

    @Inject
    protected MusicManager musicManager;

    private SeekBar songSeekBar;

    private View playImageButton;
    private Handler mHandler;
    private MusicPlayerService musicPlayerService;

    /**
     * Attaches an empty arguments bundle; no arguments are read back.
     */
    public static PlayerFragment newInstance() {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PlayerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so prepareUIRunnable and mTicker, both posted
        // through it, run on the UI thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_player, container, false);
        final PlayerView playerView = (PlayerView) view.findViewById(R.id.player);
        playImageButton = playerView.findViewById(R.id.play);
        prevImageButton = playerView.findViewById(R.id.prev);
        nextImageButton = playerView.findViewById(R.id.next);
        songTitleTextView = (TextView) playerView.findViewById(R.id.tv_song_title);
        songAuthorTextView = (TextView) playerView.findViewById(R.id.tv_song_author);
        repeatImageButton = (ImageView) playerView.findViewById(R.id.shuffle);
        songSeekBar = (SeekBar) playerView.findViewById(R.id.seekBar);
        songTimeTextView = (TextView) playerView.findViewById(R.id.time);
        songTimeLeftTextView = (TextView) playerView.findViewById(R.id.time_left);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null parent gives a null listener, which onNewSongPlayed checks for; a parent of any
        // other type throws ClassCastException here.
        playerFragmentListener = (PlayerFragmentListener) getParentFragment();
        final Intent musicPlayerServiceIntent = createMusicPlayerServiceIntent();
        // Uses the application context, so starting the service is not tied to this activity.
        getActivity().getApplicationContext().startService(musicPlayerServiceIntent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onStart binds, so the service is only known here if this instance
        // held it from an earlier binding.
        if (getMusicPlayerService() != null && getMusicPlayerService().isPlaying()) {
            runTicker();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the listener so the service stops calling back into a detached fragment.
        if (getMusicPlayerService() != null) {
            getMusicPlayerService().setPlayerStateListener(null);
        }

        // Unbinds only if onStop has not already done so.
        if (isBound) {
            getActivity().getApplicationContext().unbindService(mConnection);
            isBound = false;
        }
        stopTicker();
    }

    @Override
    public void onPause() {
        // The notification is shown only while audio plays as the fragment leaves the foreground;
        // onResume and onServiceConnected hide it again.
        if (musicPlayerService != null && musicPlayerService.isPlaying()) {
            musicPlayerService.showPlayingNotification(true);
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Intent musicPlayerServiceIntent = createMusicPlayerServiceIntent();
        getActivity().getApplicationContext().startService(musicPlayerServiceIntent);
        // The service is both started and bound, so it keeps running after unbind.
        // BIND_ABOVE_CLIENT ranks the service above this client in importance, and isBound takes
        // bindService's return value.
        isBound = getActivity().getApplicationContext().bindService(musicPlayerServiceIntent, mConnection, Context.BIND_ABOVE_CLIENT);
    }

    protected Intent createMusicPlayerServiceIntent() {
        return new Intent(getActivity().getApplicationContext(), MusicPlayerServiceEx.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isBound) {
            getActivity().getApplicationContext().unbindService(mConnection);
            isBound = false;
        }
    }

    private boolean isBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only while the service returns a MusicPlayerLocalBinder in this
            // process.
            final MusicPlayerService.MusicPlayerLocalBinder binder = (MusicPlayerService.MusicPlayerLocalBinder) service;
            // The field must be set first, because updatePlayerUI and toggleRepeatButton read it
            // directly.
            setMusicPlayerService(binder.getService());
            getMusicPlayerService().hidePlayingNotification();
            updatePlayerUI();
            toggleRepeatButton(getMusicPlayerService().getRepeatState());

            getMusicPlayerService().setPlayerStateListener(PlayerFragment.this);
            // Refreshes the UI again and pushes the current song to the parent, so the parent
            // learns the state as soon as the service binds.
            onNewSongPlayed();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the musicPlayerService field keeps its last reference.
            isBound = false;
        }
    };

    /**
     * Enabled buttons get alpha 1 and disabled ones 0.3, each following the service's
     * canSwitchToNextSong and canSwitchToPrevSong.
     */
    private void togglePrevNext() {
        nextImageButton.setAlpha(getMusicPlayerService().canSwitchToNextSong() ? 1f : 0.3f);

        nextImageButton.setEnabled(getMusicPlayerService().canSwitchToNextSong());

        prevImageButton.setAlpha(!getMusicPlayerService().canSwitchToPrevSong() ? 0.3f : 1f);
        prevImageButton.setEnabled(getMusicPlayerService().canSwitchToPrevSong());
    }

    /**
     * Maps the repeat state to an icon and to the service's two flags: REPEAT_NONE sets both
     * false, REPEAT_ALL sets loop only, and REPEAT_ONE sets repeat only. With no current song, the
     * button is dimmed and disabled and the flags stay as they are.
     */
    private void toggleRepeatButton(MusicPlayerService.REPEAT_STATE repeatState) {
        if (musicPlayerService.getCurrentSong() != null) {
            repeatImageButton.setAlpha(1f);
            repeatImageButton.setEnabled(true);
            switch (repeatState) {
                case REPEAT_NONE:
                    repeatImageButton.setImageResource(R.drawable.player_repeat);
                    getMusicPlayerService().setShouldLoop(false);
                    getMusicPlayerService().setShouldRepeat(false);
                    break;
                case REPEAT_ALL:
                    repeatImageButton.setImageResource(R.drawable.player_repeat_all);
                    getMusicPlayerService().setShouldLoop(true);
                    getMusicPlayerService().setShouldRepeat(false);
                    break;
                case REPEAT_ONE:
                    repeatImageButton.setImageResource(R.drawable.player_repeat_one);
                    getMusicPlayerService().setShouldLoop(false);
                    getMusicPlayerService().setShouldRepeat(true);
                    break;
            }
        } else {
            repeatImageButton.setAlpha(0.3f);
            repeatImageButton.setEnabled(false);
        }
    }

    /**
     * Reads musicPlayerService without a null check, so its callers run only after the service has
     * been bound.
     */
    public void updatePlayerUI() {
        if (musicPlayerService.getCurrentSong() != null) {
            songTitleTextView.setText(musicPlayerService.getCurrentSong().getTitle());
            songAuthorTextView.setText(musicPlayerService.getCurrentSong().getArtist());
        } else {
            songTitleTextView.setText("");
            songAuthorTextView.setText("");
        }

        if (musicPlayerService.getCurrentSong() == null) {
            playImageButton.setEnabled(false);
            playImageButton.setAlpha(0.3f);
        } else {
            playImageButton.setEnabled(true);
            playImageButton.setAlpha(1f);
        }

        // Activated means the paused look; when the service is neither pausing nor playing, the
        // state is left unchanged.
        if (getMusicPlayerService().isPausing()) {
            playImageButton.setActivated(true);
        } else if (getMusicPlayerService().isPlaying()) {
            playImageButton.setActivated(false);
        }

        // prepareUIRunnable rewires listeners and starts the ticker, so it is posted only while
        // resumed; otherwise a flag defers the work to onResume.
        if (isResumed()) {
            mHandler.post(prepareUIRunnable);
        } else {
            fireUIRunableInOnResume = true;
        }
    }

    private boolean fireUIRunableInOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        // Replays an update that was deferred while the fragment was not resumed.
        if (fireUIRunableInOnResume) {
            updatePlayerUI();
        }
        if (musicPlayerService != null) {
            musicPlayerService.hidePlayingNotification();
        }
    }

    private Runnable prepareUIRunnable = new Runnable() {
        @Override
        public void run() {
            // The maximum is the song duration, so setProgress from updateTime and seekTo from the
            // user share the same units.
            songSeekBar.setMax(getMusicPlayerService().getCurrentSongDuration());

            // Each run installs new listeners, and each replaces the one set on the previous run.
            playImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMusicPlayerService().isPlaying()) {
                        getMusicPlayerService().pause();
                    } else {
                        getMusicPlayerService().play();
                    }
                    updatePlayerUI();
                }
            });

            nextImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMusicPlayerService().playNext();
                    updatePlayerUI();
                }
            });

            prevImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMusicPlayerService().playPrev();
                    updatePlayerUI();
                }
            });

            songSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private boolean wasPlaying;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek. setProgress calls from updateTime arrive with fromUser
                    // false, so they never feed back into seekTo.
                    if (fromUser) {
                        getMusicPlayerService().seekTo(progress);
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback pauses and the ticker stops while dragging, so the ticker does not
                    // move the thumb under the finger. wasPlaying remembers whether to resume.
                    if (getMusicPlayerService().isPlaying()) {
                        wasPlaying = true;
                        getMusicPlayerService().pause();
                        stopTicker();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Resumes playback and the ticker only if audio was playing when the drag
                    // began.
                    if (wasPlaying) {
                        wasPlaying = false;
                        getMusicPlayerService().play();
                        runTicker();
                    }
                }
            });

            repeatImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps to the next repeat state, then repaints the icon and flags and
                    // re-checks prev/next availability under the new mode.
                    getMusicPlayerService().setNextRepeatState();
                    toggleRepeatButton(getMusicPlayerService().getRepeatState());
                    togglePrevNext();
                }
            });

            // disable/enable next/prev
            togglePrevNext();

            //update timers
            runTicker();
        }
    };

    /**
     * Updates the time display, then reposts itself every 1000 ms until stopTicker removes the
     * pending posts.
     */
    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            mHandler.postDelayed(mTicker, 1000);
        }
    };

    private void runTicker() {
        mHandler.post(mTicker);
    }

    private void stopTicker() {
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * Remaining time is duration minus position with a leading minus: a position of 65000 and a
     * duration of 200000 display 65000 elapsed and -135000 left, each formatted by
     * Utils.parseSongTimeFromLong.
     */
    private void updateTime() {
        if (getMusicPlayerService() != null) {
            final int position = getMusicPlayerService().getCurrentSongPosition();
            final int duration = getMusicPlayerService().getCurrentSongDuration();
            songSeekBar.setProgress(position);
            songTimeTextView.setText(Utils.parseSongTimeFromLong(position));
            songTimeLeftTextView.setText("-" + Utils.parseSongTimeFromLong(duration - position));
        }
    }

    /**
     * Callback for the parent fragment, which receives the service's current song, possibly null,
     * on every new song.
     */
    public interface PlayerFragmentListener {
        void onSongChanged(Song song);
    }

    @Override
    public void onNewSongPlayed() {
        updatePlayerUI();
        if (playerFragmentListener != null) {
            playerFragmentListener.onSongChanged(musicPlayerService.getCurrentSong());
        }
    }

    @Override
    public void onPlayerStarted() {
        // Not activated is the playing look; onPlayerStopped and onPlayerPaused both switch back
        // to the activated look.
        playImageButton.setActivated(false);
    }

    @Override
    public void onPlayerStopped() {
        playImageButton.setActivated(true);
    }

    @Override
    public void onPlayerPaused() {
        playImageButton.setActivated(true);
    }

    public MusicPlayerService getMusicPlayerService() {
        return musicPlayerService;
    }

    public void setMusicPlayerService(MusicPlayerService musicPlayerService) {
        this.musicPlayerService = musicPlayerService;
    }

}
