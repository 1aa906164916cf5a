/*
 * Plays the shared MusicManager queue through one MediaPlayer in a bound service, and turns to a
 * foreground notification when playing without a bound client. onCreate loads the manager's list
 * and position and registers the service as the manager's listener, so each later playlist change
 * reloads the queue through setNewPlaylist and changeSongToPosition. Every song change resets the
 * player and prepares it synchronously, then informs the PlayerStateListener, the event bus and
 * any visible notification. play and the duration and position getters do nothing, or return 0,
 * until a song has been prepared. Notifications are built on one worker thread, and
 * hidePlayingNotification can cancel them.
 */
package com.branera.amplifi.music;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.music.SongChangedEvent;
import com.branera.amplifi.ui.music.models.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import roboguice.service.RoboService;

public class MusicPlayerService extends RoboService implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, MusicManager.PlaylistChangeListener {

    private static final String TAG = MusicPlayerService.class.getSimpleName();

    /**
     * Used when the notification follows an unbind or a song change, so a client that rebinds
     * within this time cancels it before it appears.
     */
    private static final int NOTIFICATION_DELAY_SECONDS = 2;

    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * PLAYING or PAUSED as set by play and pause; focus loss pauses the MediaPlayer without
     * touching this field.
     */
    private PlayerState playerState;
    private Song currentSong;
    /**
     * When true, a finished song restarts instead of advancing.
     */
    private boolean shouldRepeat;
    /**
     * When true, next wraps from the last song to the first and previous wraps from the first to
     * the last.
     */
    private boolean shouldLoop;
    private PlayerStateListener playerStateListener;

    @Inject
    protected MusicManager musicManager;

    public enum REPEAT_STATE {
        REPEAT_NONE, REPEAT_ALL, REPEAT_ONE;
    }
    
    /**
     * Cycles NONE, ALL, ONE and back: from REPEAT_ONE, ordinal 2 + 1 = 3 and 3 % 3 = 0. Only
     * repeatState changes here, not shouldRepeat or shouldLoop.
     */
    public void setNextRepeatState() {
        this.repeatState = 
                REPEAT_STATE.values()[(this.repeatState.ordinal() + 1) % REPEAT_STATE.values().length];
    }

    public REPEAT_STATE getRepeatState() {
        return this.repeatState;
    }

    @Inject
    private MainThreadBus bus;
    
    /**
     * The loss branches pause the MediaPlayer directly and leave playerState at PLAYING, so a
     * later AUDIOFOCUS_GAIN resumes a song that focus loss interrupted but not one the user
     * paused.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mediaPlayer == null) {
                    // A fresh player starts PAUSED with no data source, so nothing resumes here.
                    initMediaPlayer();
                } else if (playerState == PlayerState.PLAYING) {
                    mediaPlayer.start();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: pause playback
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Creating MusicPlayerService");
        // The player must exist before setNewPlaylist below prepares the first song.
        initMediaPlayer();
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        
        bus.register(this);
        // The playlist is loaded before this service becomes the manager's listener, so the first
        // queue comes from the getters, not a callback. An empty list leaves no song prepared, and
        // play() does nothing until a later onPlaylistChanged.
        setNewPlaylist(musicManager.getCurrentPlayList(), musicManager.getCurrentPosition());
        musicManager.setPlaylistChangeListener(this);

        IntentFilter filter = new IntentFilter(PLAY_PAUSE_ACTION);
        filter.addAction(STOP_ACTION);
        registeredReceiver = true;
        registerReceiver(notifBroadcastReceiver, filter);
    }

    /**
     * shutdownNow interrupts a running notification task and drops queued ones before the player
     * is released.
     */
    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
        Log.d(TAG, "Destroying MusicPlayerService");
        worker.shutdownNow();
        mediaPlayer.release();
        mediaPlayer = null;
        audioManager.abandonAudioFocus(this);
        // Detached so the singleton manager stops calling into this destroyed service.
        musicManager.setPlaylistChangeListener(null);
        if (registeredReceiver) {
            unregisterReceiver(notifBroadcastReceiver);
            registeredReceiver = false;
        }
    }

    /**
     * Handles the Play/Pause and Stop buttons on the notification.
     */
    private BroadcastReceiver notifBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action.equals(PLAY_PAUSE_ACTION)) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
                
                // Rebuilt at once so the button switches between its Play and Pause forms.
                showPlayingNotification(false);
            } else if (action.equals(STOP_ACTION)) {
                pause();
                stopSelf();
            }
        }
    };

    private final IBinder mBinder = new MusicPlayerLocalBinder();

    /**
     * A client is now bound, so the foreground notification and any scheduled one are removed.
     */
    @Override
    public IBinder onBind(Intent intent) {
        hidePlayingNotification();
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        hidePlayingNotification();
    }

    /**
     * Returning true makes the system call onRebind when a client binds again. A playing service
     * is put in the foreground after the delay, so a quick rebind can cancel it through
     * hidePlayingNotification.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        
        if (isPlaying()) {
            showPlayingNotification(true);
        } else if (!isPausing()) {
            stopSelf();
        }
        
        return true;
    }

    /**
     * Lets an in-process client get this service and call its methods directly.
     */
    public class MusicPlayerLocalBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    /**
     * A single thread, so notification tasks run one at a time in scheduling order.
     */
    private ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    /**
     * Each scheduled notification task is kept so hidePlayingNotification can cancel all of them;
     * the list is emptied only there.
     */
    private ArrayList<ScheduledFuture> showNotificationInFutureList = new ArrayList<ScheduledFuture>();

    /**
     * Index into songQueueLinkedList of the song last loaded.
     */
    protected int currentlyPlayedSongListPosition = 0;

    enum PlayerState {
        PLAYING, PAUSED
    }
    
    /**
     * The manager's list held by reference.
     */
    private List<Long> songQueueLinkedList;

    private REPEAT_STATE repeatState = REPEAT_STATE.REPEAT_NONE;
    /**
     * Set only after changeSongToPosition loads a Song; it keeps start, pause and the time getters
     * away from a player that was reset.
     */
    private boolean isSongListInitialized = false;
    
    /**
     * Each new player begins PAUSED, with this service notified when a song completes.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        playerState = PlayerState.PAUSED;
    }

    @Override
    public void onPlaylistChanged(boolean startPlaying) {
        // Playback starts only if the reload prepared a song, so an empty list never calls play().
        boolean result = setNewPlaylist(musicManager.getCurrentPlayList(), musicManager.getCurrentPosition());
        
        if (result && startPlaying) {
        	play();
        }
    }

    /**
     * Returns false for an empty list or when preparing the song throws, which leaves the player
     * reset with no song loaded.
     */
    private boolean setNewPlaylist(List<Long> songQueueLinkedList, final int songPosition) {
    	boolean result = false;
        this.songQueueLinkedList = songQueueLinkedList;

        if (this.songQueueLinkedList.size() > 0) {
            try {
                changeSongToPosition(songPosition);
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    /*
     * Returns song in currently played song position, if it is valid
     */
    protected Song getSongFromMusicManager() {
        // The bounds check keeps an out-of-range position away from get(); the Song is then built
        // from a new MediaStore query.
        if (currentlyPlayedSongListPosition >= 0
                && currentlyPlayedSongListPosition < songQueueLinkedList.size()) {
            return MusicManager.getSongById(getApplicationContext(), 
                    songQueueLinkedList.get(currentlyPlayedSongListPosition));
        }

        return null;
    }

    /**
     * Stop and reset come first so the player is idle before setDataSource, and prepare() blocks
     * until the file is ready. If either call throws, isSongListInitialized stays false and the
     * exception goes to the caller. playerState is not changed here, so the caller decides whether
     * to call play().
     */
    public void changeSongToPosition(int position) throws IOException {

        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.reset();
        // The reset player holds no song until one loads below.
        isSongListInitialized = false;

        currentlyPlayedSongListPosition = position;

        Song song = getSongFromMusicManager();
        // For a position with no matching MediaStore row, currentSong and the listeners are left
        // unchanged and the player stays reset.
        if (song != null) {

            if (song.getPath() != null) {

                mediaPlayer.setDataSource(song.getPath());
                mediaPlayer.prepare();
            }

            // The notification's content intent is rebuilt for each song.
            createIntentForBar();

            currentSong = song;
            musicManager.setCurrentPlayedSongDbId(currentSong.getId());
            // A notification that is already visible is rebuilt after the delay to show the new
            // title and artist.
            if (isShowingNotification) {
                showPlayingNotification(true);
            }

            if (playerStateListener != null) {
                playerStateListener.onNewSongPlayed();
            }

            bus.post(new SongChangedEvent(currentSong));
            
            isSongListInitialized = true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With shouldRepeat, play() restarts the completed song; otherwise the queue advances, and
        // at the end of a non-looping queue stop() reports onPlayerStopped.
        if (shouldRepeat) {
            play();
        } else {
            boolean result = playNext();
            if (!result) {
                stop();
            }
        }
    }
    
    public boolean isPlaying() {
        return playerState == PlayerState.PLAYING;
    }
    
    public boolean isPausing() {
        return playerState == PlayerState.PAUSED;
    }
    
    /**
     * Returns false and changes nothing until a song has been prepared.
     */
    public boolean play() {
        boolean result = false;
        if (mediaPlayer != null && isSongListInitialized) {
            mediaPlayer.start();
            playerState = PlayerState.PLAYING;
            if (playerStateListener != null) {
                playerStateListener.onPlayerStarted();
            }
            result = true;
        }
        return result;
    }

    /**
     * The state becomes PAUSED and the listener is told, even when no song is loaded.
     */
    public void pause() {
        if (mediaPlayer != null && isSongListInitialized) {
            mediaPlayer.pause();
        }

        if (playerStateListener != null) {
            playerStateListener.onPlayerPaused();
        }

        playerState = PlayerState.PAUSED;
    }

    /**
     * Ends with pause(), so the listener receives onPlayerPaused before onPlayerStopped.
     */
    private void stop() {
        if (mediaPlayer != null) {
            play();
        }
        this.pause();
        
        if (playerStateListener != null) {
            playerStateListener.onPlayerStopped();
        }
    }

    /**
     * Has no null check; mediaPlayer is set from onCreate until onDestroy clears it.
     */
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    /**
     * Returns true when a next song exists and preparing it did not throw.
     */
    public boolean playNext() {
        boolean result = false;

        if (canSwitchToNextSong()) {
            try {
                changeSongToNextPosition();
                play();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public boolean playPrev() {
        boolean result = false;

        if (canSwitchToPrevSong()) {
            try {
                changeSongToPrevPosition();
                play();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private void changeSongToNextPosition() throws IOException {
        // The pre-increment stores the raw next index, then the modulo wraps it: with 3 songs at
        // index 2 (reachable only with shouldLoop), 3 % 3 = 0 loads the first song.
        changeSongToPosition(++currentlyPlayedSongListPosition % songQueueLinkedList.size());

    }

    /**
     * In the first two seconds of a song this steps back one; after that it restarts the current
     * song. At index 0 with shouldLoop and 3 songs the index becomes 3, so an early press gives 3
     * - 1 = 2 and a late press gives 3 % 3 = 0.
     */
    private void changeSongToPrevPosition() throws IOException {
        if (currentlyPlayedSongListPosition == 0 && shouldLoop) {
            currentlyPlayedSongListPosition = songQueueLinkedList.size();
        }
        boolean isTimeToSwitchToPrevSong = getCurrentSongPosition() < TimeUnit.SECONDS.toMillis(2);
        changeSongToPosition(
                (currentlyPlayedSongListPosition - (isTimeToSwitchToPrevSong ? 1 : 0))
                % songQueueLinkedList.size());
    }

    /**
     * False for a null or empty queue, and at the last index unless shouldLoop is set.
     */
    public boolean canSwitchToNextSong() {
        return songQueueLinkedList != null && songQueueLinkedList.size() != 0
                && (currentlyPlayedSongListPosition != songQueueLinkedList.size() - 1 || shouldLoop);
    }

    public boolean canSwitchToPrevSong() {
        // False for a null or empty queue.
        return songQueueLinkedList != null && songQueueLinkedList.size() != 0
                && (currentlyPlayedSongListPosition != 0 || shouldLoop);
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Returns 0 until a song is prepared.
     */
    public int getCurrentSongDuration() {
        return isSongListInitialized && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }
    
    public int getCurrentSongPosition() {
        return isSongListInitialized && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Also used as the request code of the notification's content PendingIntent.
     */
    private static int NOTIFICATION_ID = 1733583473;
    public final static int PAUSE_PLAY_REQUEST_CODE = 45;
    public final static int STOP_REQUEST_CODE = 63;
    /**
     * volatile because the worker thread sets it and other threads read it.
     */
    private volatile boolean isShowingNotification;
    private static String PLAY_PAUSE_ACTION = "MusicPlayerService/PlayPauseAction";
    private static String STOP_ACTION = "MusicPlayerService/StopAction";
    public static final String OPEN_MEDIA_PLAYER = "isPlaying";
    /**
     * static, so the flag is shared by every instance of this service.
     */
    private static boolean registeredReceiver = false;
    
    protected Intent intentForBar;

    /**
     * SINGLE_TOP reuses the activity when it is already on top of its task instead of starting
     * another, and the extra set to true is read under the OPEN_MEDIA_PLAYER key.
     */
    protected void createIntentForBar() {
        intentForBar = new Intent(this, MainActivityEx.class);

        intentForBar.putExtra(OPEN_MEDIA_PLAYER, true);
        intentForBar.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Needs currentSong and intentForBar, both set by changeSongToPosition. With doWithDelay the
     * build runs NOTIFICATION_DELAY_SECONDS later on the worker thread, otherwise as soon as the
     * worker is free.
     */
    public void showPlayingNotification(boolean doWithDelay) {
        final MusicPlayerService service = this;
        Runnable runnable = new Runnable() {
            public void run() {

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
                // code, so the newest intentForBar is used.
                PendingIntent pi = PendingIntent.getActivity(
                        service,
                        NOTIFICATION_ID,
                        intentForBar,
                        PendingIntent.FLAG_CANCEL_CURRENT
                        );

                Intent pausePlay = new Intent(PLAY_PAUSE_ACTION);
                PendingIntent pausePlayPI = PendingIntent.getBroadcast(service,
                        PAUSE_PLAY_REQUEST_CODE, pausePlay, PendingIntent.FLAG_CANCEL_CURRENT);

                Intent stop = new Intent(STOP_ACTION);
                PendingIntent stopPI = PendingIntent.getBroadcast(service,
                        STOP_REQUEST_CODE, stop, PendingIntent.FLAG_CANCEL_CURRENT);
                
                NotificationCompat.Builder nfBuilder = new NotificationCompat.Builder(
                        service);
                nfBuilder.setTicker(MusicPlayerService.this.getString(R.string.playing_music));
                nfBuilder.setSmallIcon(R.drawable.ic_launcher);
                nfBuilder.setContentTitle(currentSong.getTitle());
                nfBuilder.setContentText(currentSong.getArtist());
                nfBuilder.setContentIntent(pi);
                nfBuilder.setOngoing(true);
                nfBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                
                // The first button shows the action a tap will perform.
                if (isPlaying()) {
                    nfBuilder.addAction(
                            R.drawable.player_pause,
                            MusicPlayerService.this.getString(R.string.Pause),
                            pausePlayPI);
                } else {
                    nfBuilder.addAction(
                            R.drawable.player_play,
                            MusicPlayerService.this.getString(R.string.Play),
                            pausePlayPI);
                }
                
                nfBuilder.addAction(
                        R.drawable.player_stop,
                        MusicPlayerService.this.getString(R.string.Stop),
                        stopPI);

                // The lock is shared with hidePlayingNotification: a task cancelled while it was
                // building sees its interrupt here and returns, instead of putting the service
                // back in the foreground after it was hidden.
                synchronized (service) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    startForeground(NOTIFICATION_ID, nfBuilder.build());
                    isShowingNotification = true;
                }
            }
        };

        showNotificationInFutureList.add(
                worker.schedule(runnable, doWithDelay ? NOTIFICATION_DELAY_SECONDS : 0,
                TimeUnit.SECONDS));

    }

    /**
     * Cancels with interrupt, so a task that is already running stops at its interrupt check.
     */
    public void hidePlayingNotification() {
        synchronized (this) {
            stopForeground(true);
            for (ScheduledFuture showNotificationInFuture : showNotificationInFutureList) {
                showNotificationInFuture.cancel(true);
            }
            showNotificationInFutureList.clear();
            isShowingNotification = false;
        }
    }

    public boolean isShouldLoop() {
        return shouldLoop;
    }

    public void setShouldLoop(boolean shouldLoop) {
        this.shouldLoop = shouldLoop;
    }

    public boolean isShouldRepeat() {
        return shouldRepeat;
    }

    public void setShouldRepeat(boolean shouldRepeat) {
        this.shouldRepeat = shouldRepeat;
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    /**
     * Called synchronously from play, pause, stop and changeSongToPosition, on whichever thread
     * made that call.
     */
    public interface PlayerStateListener {
        void onPlayerStarted();

        void onPlayerPaused();

        void onNewSongPlayed();

        void onPlayerStopped();
    }

}
