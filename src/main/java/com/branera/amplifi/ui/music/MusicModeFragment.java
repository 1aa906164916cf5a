/*
 * Offers two choices, playing the user's own music or playing jam tracks, and passes each click to
 * the host activity through MusicModeFragmentDelegate. onAttach stores the delegate, onCreateView
 * finds the two clickable views, and onViewCreated attaches their listeners once those fields are
 * set. onResume sets the activity title to R.string.music_source each time the screen returns to
 * the foreground.
 */
package com.branera.amplifi.ui.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.interfaces.MusicModeFragmentDelegate;

public class MusicModeFragment extends Fragment {

    MusicModeFragmentDelegate delegate;
    View playJamTracks;
    View playMyMusic;

    public static MusicModeFragment newInstance() {
        return new MusicModeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time with a clear message rather than with a NullPointerException on the
        // first click.
        if(activity instanceof MusicModeFragmentDelegate) {
            delegate = (MusicModeFragmentDelegate) activity;
        } else {
            throw new IllegalStateException("Context which display fragment should implement MusicModeFragmentDelegate");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_mode, container, false);
        playMyMusic = view.findViewById(R.id.music_mode_play_music);
        playJamTracks = view.findViewById(R.id.music_mode_play_jam_tracks);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on onCreateView having already assigned playMyMusic and playJamTracks.
        playMyMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onPlayMyMusicClick();
            }
        });

        playJamTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onPlayJamTrackClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title comes back after the user returns from another
        // screen.
        delegate.setTitle(R.string.music_source);
    }
}
