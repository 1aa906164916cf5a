/*
 * Shows the metadata of the tone held in the shared EditorBuffer, lets the user edit it, and
 * drives save, upload, publish, share, rate and delete actions from the options menu. On resume a
 * SaveInfoLoader fills the fields. Text watchers are detached while the fields are filled and
 * attached again afterwards, so that only user edits are written back through the buffer's async
 * setters. Cloud actions run as support-library loaders. Each sets a working flag when created and
 * clears it when finished, and the shared progress view stays visible while any flag is set. Bus
 * events about dirty presets, device presets and preset changes refresh the menu or reload the
 * fields.
 */
package com.branera.amplifi.ui.saveinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudAPIIntentService;
import com.branera.amplifi.cloud.tone.publish.PublishToneEvent;
import com.branera.amplifi.cloud.tone.publish.PublishToneFailureEvent;
import com.branera.amplifi.cloud.tone.publish.PublishToneSuccessEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneFailureEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneResponseEvent;
import com.branera.amplifi.cloud.tone.rate.RateToneSuccessEvent;
import com.branera.amplifi.cloud.tone.share.ShareToneEvent;
import com.branera.amplifi.cloud.tone.share.ShareToneFailureEvent;
import com.branera.amplifi.cloud.tone.share.ShareToneSuccessEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneFailureEvent;
import com.branera.amplifi.cloud.tone.upload.UploadToneSuccessEvent;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;
import com.branera.amplifi.device.data.TonesContentProvider;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.interfaces.PresetChangeListener;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.loaders.PublishToneLoader;
import com.branera.amplifi.loaders.RateToneLoader;
import com.branera.amplifi.loaders.SaveFillMetaData;
import com.branera.amplifi.loaders.SaveInfoLoader;
import com.branera.amplifi.loaders.SaveLoaderResult;
import com.branera.amplifi.loaders.ShareToneLoader;
import com.branera.amplifi.loaders.UploadToneLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.custom.TwoColorRatingBar;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.branera.amplifi.ui.editor.events.PresetMetaChangeEvent;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.tones.SaveToHardwareToneFragment;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import roboguice.fragment.RoboFragment;

/**
 * Subclasses supply saveToMyTonesAction. The class also receives preset changes through
 * PresetChangeListener and the chosen name from SaveAsDialogFragment through onSaveClicked.
 */
public abstract class BaseSaveInfoFragment extends RoboFragment implements PresetChangeListener, SaveAsDialogFragment.SaveActionDialogListener {

    // TAG for self identification
    public static final String TAG = BaseSaveInfoFragment.class.getSimpleName();

    /**
     * Key of data passed in fragment arguments
     */
    public static final String SONG_DB_ID = "SONG_DB_ID";

    /**
     * Resolved in onAttach from the SONG_DB_ID argument. It may be null, and then the auto-fill
     * button leaves the fields untouched.
     */
    private Song song;

    /**
     * Controls and UI elements
     */
    private TextView tv_tone_author;
    /**
     * Shows the current time from onCreateView until the save-info loader or
     * fillMissingToneMetaFromValues replaces it.
     */
    private TextView tv_tone_updated;
    private TwoColorRatingBar rb_tone_rating;
    private EditText et_tone_song;
    private EditText et_tone_artist;
    private EditText et_tone_guitarist;
    private EditText et_tone_style;
    private EditText et_tone_substyle;
    private EditText et_tone_type;
    private EditText et_tone_instrument;
    private EditText et_tone_pickup;
    private EditText et_tone_position;
    private EditText et_tone_notes;
    private EditText et_tone_title;

    /**
     * The style and the substyle pickers both offer this list. It is also passed to the buffer's
     * sharing validation before publishing.
     */
    public static final String[] STYLES = new String[]{"Blues", "Country", "Alternative", "Rock", "Metal / Shred", "Electronic", "Jazz", "Pop", "R&B", "Christian & Gospel", "Reggae","Other"};
    public static final String[] TYPES = new String[]{"Rhythm","Lead","Verse","Chorus","Bridge","Other"};
    public static final String[] INSTRUMENTS = new String[]{"Electric Guitar","Acoustic Guitar","Bass Guitar","Vocal / Microphone","Miscellaneous"};
    public static final String[] PICKUPS = new String[]{"Humbucker Guitar","Single Coil Guitar","Piezo-Acoustic Guitar","Passive Bass","Active Bass","Other"};
    public static final String[] POSITIONS = new String[]{"Bridge","Middle","Neck","Bridge-Middle","Middle-Neck","Bridge-Neck","Bridge-Middle-Neck","Other"};

    /**
     * Null when no stored tone is loaded or no user is logged in. It is replaced after a
     * successful upload, and it decides which menu items refreshActionBarButtons shows.
     */
    protected ToneDB localToneDB;
    /**
     * Kept from onAttach and used as the context for Crouton messages and the delete request.
     */
    protected Activity activity;

    /**
     * Holds only the most recently opened picker, so that onPause can dismiss it if it is still
     * showing.
     */
    private ListPopupWindow pickerPopupList;

    /**
     * Progressbar implemented as view
     */
    private View progressBarView;

    /**
     * These stay null until onCreateOptionsMenu inflates the menu. They are only touched when
     * menuCreated is true.
     */
    private MenuItem saveToneItem;
    private MenuItem deleteToneItem;
    private MenuItem shareToneItem;
    /**
     * False while the drawer is open, because no menu is inflated then. refreshActionBarButtons
     * does nothing in that state.
     */
    private boolean menuCreated;

    private DrawerActivityInterface drawerActivityInterface;
    @Inject
    private MainThreadBus bus;
    @Inject
    protected EditorBuffer editorBuffer;
    /**
     * One flag per loader. Each is set in its loader's onCreateLoader and cleared in
     * onLoadFinished, and shouldShowProgressView ORs them all.
     */
    private boolean publishToneWorking;
    private boolean shareToneWorking;
    private boolean uploadToneWorking;
    private boolean saveLoaderWorking;
    /**
     * Read once in onCreate and null when nobody is logged in. The upload success path reads its
     * username.
     */
    private UserData userData;
    /**
     * Bundle key carrying the boolean that makes the upload loader create a new tone instead of
     * updating the loaded one.
     */
    private static final String ARGS_CREATE_NEW_TONE = "args/forceCreateNewTone";

    /**
     * Under this key the share loader receives a boolean, while the rate loader receives the tone
     * id as a long. Each onCreateLoader reads it back with the matching type.
     */
    public static final String ARGS_SHARE_TONE = "args/shareTone";
    public static final String ARGS_PUBLISH_TONE = "args/publishToneData";
    public static final String ARGS_RATING = "args/rating";
    private boolean rateToneWorking;

    /**
     * Loader ids for the cloud actions. The rate and save-info loaders use the ids declared on
     * their own loader classes.
     */
    public static final int UPLOAD_LOADER_ID = 12;
    public static final int SHARE_LOADER_ID = 13;
    public static final int PUBLISH_LOADER_ID = 14;

    /**
     * The watchers are kept in fields so the same instances can be removed. This matters before
     * the fields are filled programmatically, because otherwise every setText would be sent back
     * into the editor buffer.
     */
    private SaveInfoTextWatcher titleWatcher;
    private SaveInfoTextWatcher artistWatcher;
    private SaveInfoTextWatcher songWatcher;
    private SaveInfoTextWatcher guitaristWatcher;
    private SaveInfoTextWatcher styleWatcher;
    private SaveInfoTextWatcher substyleWatcher;
    private SaveInfoTextWatcher typeWatcher;
    private SaveInfoTextWatcher instrumentWatcher;
    private SaveInfoTextWatcher pickupWatcher;
    private SaveInfoTextWatcher positionWatcher;
    private SaveInfoTextWatcher notesWatcher;

    /**
     * Short date plus short time in the device locale. It formats both Date objects and
     * millisecond longs for the updated label.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Close keyboard when switching to this menu
        closeKeyboard();

        this.activity = activity;
        // The host activity must implement DrawerActivityInterface, or this cast throws
        // ClassCastException.
        drawerActivityInterface = (DrawerActivityInterface) activity;
        // get the song passed in the arguments
        long songDBId = getArguments().getLong(SONG_DB_ID);
        song = MusicManager.getSongById(activity, songDBId);
    }

    @Override
    public void onDetach() {
        // Close keyboard when leaving this menu
        closeKeyboard();
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Looks up the stored tone that matches the one loaded in the editor buffer, scoped to the
        // current user's name.
        super.onCreate(savedInstanceState);

        // A value of -1 means the buffer holds no tone from the local store.
        long loadedDBToneRowid = editorBuffer.getLoadedToneRowid();
        userData = AccountManager.getUserData(getActivity());

        if (loadedDBToneRowid != -1 && userData != null) {
            localToneDB = TonesContentProvider.getToneDBByRowId(getActivity(), loadedDBToneRowid, userData.getUsername());
        } else {
            // No stored tone loaded or no user logged in
            localToneDB = null;
        }
    }

    /**
     * Opens a dropdown of the given labels anchored under the field. Picking an entry replaces the
     * field's text, and while watchers are attached this also writes the value into the editor
     * buffer.
     */
    private void showPopup(final EditText editText, final String[] items) {
        final ListPopupWindow listPopup = new ListPopupWindow(getActivity());
        listPopup.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, items));

        // Overwrites any earlier popup reference, so only the latest picker is dismissed in
        // onPause.
        pickerPopupList = listPopup;

        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editText.setText(items[position]);
                listPopup.dismiss();
            }
        });
        listPopup.setAnchorView(editText);
        listPopup.show();
    }

    /**
     * Inflates the form, wires the picker buttons, auto-fill and rating bar, and shows the stored
     * rating. The field values arrive later from the save-info loader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.saveinfo_fragment, container, false);

        // Disable keyboard when the user presses content area
        rootView.findViewById(R.id.saveinfo_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
            }
        });

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        et_tone_title = (EditText) rootView.findViewById(R.id.et_tone_title);
        tv_tone_author = (TextView) rootView.findViewById(R.id.tv_tone_author);
        tv_tone_updated = (TextView) rootView.findViewById(R.id.tv_tone_updated);
        rb_tone_rating = (TwoColorRatingBar) rootView.findViewById(R.id.rb_tone_rating);
        et_tone_song = (EditText) rootView.findViewById(R.id.et_tone_song);
        et_tone_artist = (EditText) rootView.findViewById(R.id.et_tone_artist);
        et_tone_guitarist = (EditText) rootView.findViewById(R.id.et_tone_guitarist);
        et_tone_style = (EditText) rootView.findViewById(R.id.et_tone_style);
        et_tone_substyle = (EditText) rootView.findViewById(R.id.et_tone_substyle);
        et_tone_type = (EditText) rootView.findViewById(R.id.et_tone_type);
        et_tone_instrument = (EditText) rootView.findViewById(R.id.et_tone_instrument);
        et_tone_pickup = (EditText) rootView.findViewById(R.id.et_tone_pickup);
        et_tone_position = (EditText) rootView.findViewById(R.id.et_tone_position);
        et_tone_notes = (EditText) rootView.findViewById(R.id.et_song_notes);

        // A placeholder timestamp until real metadata is loaded.
        Calendar current_time = Calendar.getInstance();

        tv_tone_updated.setText(dateFormat.format(current_time.getTime()));

        // Auto-fill copies song title, artist, composer and genre into the song, artist, guitarist
        // and style fields. Through the watchers this also updates the buffer.
        rootView.findViewById(R.id.auto_fill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song != null) {
                    et_tone_song.setText(song.getTitle());
                    et_tone_artist.setText(song.getArtist());
                    et_tone_guitarist.setText(song.getComposer());
                    et_tone_style.setText(song.getGenre());
                }
            }
        });

        rootView.findViewById(R.id.style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_style, STYLES);
            }
        });

        // The substyle picker offers the same list as style.
        rootView.findViewById(R.id.substyle_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_substyle, STYLES);
            }
        });

        rootView.findViewById(R.id.type_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_type, TYPES);
            }
        });

        rootView.findViewById(R.id.instrument_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_instrument, INSTRUMENTS);
            }
        });

        rootView.findViewById(R.id.pickup_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_pickup, PICKUPS);
            }
        });

        rootView.findViewById(R.id.position_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(et_tone_position, POSITIONS);
            }
        });

        progressBarView = rootView.findViewById(R.id.customProgressView);
        // Stays hidden until a loader starts and shouldShowProgressView turns it on.
        progressBarView.setVisibility(View.GONE);

        // A rating of 0 is treated as unrated and keeps the layout's default drawable. Any other
        // value shows the filled-star drawable.
        float toneRating = editorBuffer.getMetaRating();

        if (toneRating != 0f) {
            rb_tone_rating.setRating(toneRating);
            rb_tone_rating.setProgressDrawable(rb_tone_rating.tileify(getResources().getDrawable(R.drawable.ratingstars_big), false));
        }

        // The rating is set by hand on finger-up, and every touch event is consumed. As a result
        // the bar's own drag handling never changes the value. Tapping the star equal to the
        // current rating clears it. For example, with a rating of 3, tapping star 3 sends 0, while
        // tapping star 4 sends 4.
        rb_tone_rating.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    long toneID = editorBuffer.getMetaToneId();
                    float toneRating = editorBuffer.getMetaRating();
                    int stars = rb_tone_rating.getNumberOfStarsOnTouchEvent(event);

                    // The float rating is compared with the int star count, so 3.0 equals 3. A
                    // current rating of 0 never takes the clear path.
                    if (toneRating != 0f && stars == toneRating) {
                        // Here we should clear the rating
                        rb_tone_rating.setRating(0);
                        rb_tone_rating.setProgressDrawable(rb_tone_rating.tileify(getResources().getDrawable(R.drawable.ratingstars_white_big), false));

                        restartRateToneLoader(0, toneID);
                    } else {
                        rb_tone_rating.setRating(stars);
                        rb_tone_rating.setProgressDrawable(rb_tone_rating.tileify(getResources().getDrawable(R.drawable.ratingstars_big), false));

                        restartRateToneLoader(stars, toneID);
                    }

                }

                // if this returns true the event wont propagate
                return true;
            }
        });
        return rootView;
    }

    /**
     * restartLoader drops any rate request still pending for this id and starts a new loader with
     * these arguments. The tone id goes under ARGS_SHARE_TONE because that is the key the rate
     * onCreateLoader reads.
     */
    public void restartRateToneLoader(int stars, long currentToneId) {
        Bundle args = new Bundle();
        args.putLong(ARGS_SHARE_TONE, currentToneId);
        args.putInt(ARGS_RATING, stars);

        getLoaderManager().restartLoader(RateToneLoader.ID, args, rateToneResponseEventLoaderCallbacks);
    }

    /**
     * Each watcher reads its field's full text on every change and hands it to the matching async
     * setter on the buffer. Calls must alternate with removeOnTextChangedListeners, or a field
     * gets its watcher twice.
     */
    private void setupOnTextChangedListeners() {

        titleWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaNameAsync(et_tone_title.getText().toString());
            }
        };
        et_tone_title.addTextChangedListener(titleWatcher);

        artistWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaBandAsync(et_tone_artist.getText().toString());
            }
        };
        et_tone_artist.addTextChangedListener(artistWatcher);

        songWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaSongAsync(et_tone_song.getText().toString());
            }
        };
        et_tone_song.addTextChangedListener(songWatcher);

        guitaristWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaGuitaristAsync(et_tone_guitarist.getText().toString());
            }
        };
        et_tone_guitarist.addTextChangedListener(guitaristWatcher);

        styleWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaStyleAsync(et_tone_style.getText().toString());
            }
        };
        et_tone_style.addTextChangedListener(styleWatcher);

        substyleWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaSubstyleAsync(et_tone_substyle.getText().toString());
            }
        };
        et_tone_substyle.addTextChangedListener(substyleWatcher);

        // The type field is stored as the buffer's Ptype.
        typeWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaPtypeAsync(et_tone_type.getText().toString());
            }
        };
        et_tone_type.addTextChangedListener(typeWatcher);

        instrumentWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaInstrumentAsync(et_tone_instrument.getText().toString());
            }
        };
        et_tone_instrument.addTextChangedListener(instrumentWatcher);

        pickupWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaPickuptypeAsync(et_tone_pickup.getText().toString());
            }
        };
        et_tone_pickup.addTextChangedListener(pickupWatcher);

        // The position field is stored as the buffer's pickup configuration.
        positionWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaPickupconfigAsync(et_tone_position.getText().toString());
            }
        };
        et_tone_position.addTextChangedListener(positionWatcher);

        notesWatcher = new SaveInfoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editorBuffer.setMetaCommentsAsync(et_tone_notes.getText().toString());
            }
        };
        et_tone_notes.addTextChangedListener(notesWatcher);
    }

    /**
     * On the first load the watcher fields are still null, so nothing is removed then.
     */
    private void removeOnTextChangedListeners() {
        et_tone_title.removeTextChangedListener(titleWatcher);

        et_tone_artist.removeTextChangedListener(artistWatcher);

        et_tone_song.removeTextChangedListener(songWatcher);

        et_tone_guitarist.removeTextChangedListener(guitaristWatcher);

        et_tone_style.removeTextChangedListener(styleWatcher);

        et_tone_substyle.removeTextChangedListener(substyleWatcher);

        et_tone_type.removeTextChangedListener(typeWatcher);

        et_tone_instrument.removeTextChangedListener(instrumentWatcher);

        et_tone_pickup.removeTextChangedListener(pickupWatcher);

        et_tone_position.removeTextChangedListener(positionWatcher);

        et_tone_notes.removeTextChangedListener(notesWatcher);
    }

    /**
     * Overwrites the author and updated labels with the logged-in user's name and the current
     * time, whatever they showed before. It does nothing when no user is logged in. It is called
     * before saving, publishing and save-as.
     */
    protected void fillMissingToneMetaFromValues() {
        Log.d(TAG, "Filling missing values");

        if (userData != null) {

            long currentTimeSince1970InSec = Utils.getCurrentTimeSince1970InSec();
            // Show the username as author
            String currentMetaAuthor = userData.getUsername();
            // The time from Utils is in seconds and is scaled to milliseconds for DateFormat. For
            // example, 1,500,000,000 s becomes 1,500,000,000,000 ms, with sub-second precision
            // lost.
            long currentMetaModifdate = currentTimeSince1970InSec * 1000;

            tv_tone_author.setText(currentMetaAuthor);
            tv_tone_updated.setText(dateFormat.format(currentMetaModifdate));
        }
    }

    /**
     * Hides the soft keyboard for whichever view holds focus. With no focused view it does
     * nothing. Flag 0 hides even a keyboard that was shown explicitly.
     */
    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * For each cloud loader, initLoader with null args reattaches to an existing loader or creates
     * one through the no-args branch of onCreateLoader. Creating one sets that loader's working
     * flag. The start methods later use restartLoader so their argument-carrying loader replaces
     * it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLoaderManager().initLoader(UPLOAD_LOADER_ID, null, uploadToneEventLoaderCallbacks);
        getLoaderManager().initLoader(PUBLISH_LOADER_ID, null, publishToneEventLoaderCallbacks);
        getLoaderManager().initLoader(SHARE_LOADER_ID, null, shareToneEventLoaderCallbacks);
        getLoaderManager().initLoader(RateToneLoader.ID, null, rateToneResponseEventLoaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the loader runs means bus events raised during the load reach this
        // fragment.
        bus.register(this);

        // While a device is connected and online the fields are always reloaded. Otherwise
        // initLoader reuses an existing save-info loader, or creates one if it was destroyed after
        // its last delivery.
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            getLoaderManager().restartLoader(SaveInfoLoader.ID, null, saveInfoUILoaderCallback);
        } else {
            getLoaderManager().initLoader(SaveInfoLoader.ID, null, saveInfoUILoaderCallback);
        }
    }

    @Override
    public void onPause() {
        // Unregistering mirrors onResume, so no bus events reach a paused fragment.
        bus.unregister(this);
        super.onPause();
        // Dismissing here keeps a picker from staying on screen over a paused fragment.
        if (pickerPopupList != null && pickerPopupList.isShowing()) {
            pickerPopupList.dismiss();
        }
    }

    /**
     * Fills the form from a SaveInfoLoader result. The loader is destroyed after delivery, so
     * every later init or restart loads fresh data.
     */
    private LoaderManager.LoaderCallbacks<SaveLoaderResult> saveInfoUILoaderCallback = new LoaderManager.LoaderCallbacks<SaveLoaderResult>() {
        @Override
        public Loader<SaveLoaderResult> onCreateLoader(int id, Bundle args) {
            saveLoaderWorking = true;
            shouldShowProgressView();
            return new SaveInfoLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<SaveLoaderResult> loader, SaveLoaderResult data) {

            // A result arriving after detach is dropped before any view or loader manager is
            // touched. In that case saveLoaderWorking stays true.
            if (!isAdded()) {
                return;
            }
            saveLoaderWorking = false;
            int loaderID = loader.getId();
            // Destroying the loader keeps initLoader in onResume from delivering this cached
            // result again.
            getLoaderManager().destroyLoader(loaderID);

            // Watchers come off first, so the setText calls below don't feed the loaded values
            // back into the buffer through the async setters.
            removeOnTextChangedListeners();

            et_tone_title.setText(data.getMetaName());
            tv_tone_author.setText(data.getMetaAuthor());
            // The loader supplies the modification date in milliseconds, which the date-time
            // format accepts directly.
            tv_tone_updated.setText(dateFormat.format(data.getMetaModifieddateMilis()));
            rb_tone_rating.setRating(data.getMetaRating());

            et_tone_artist.setText(data.getMetaBand());
            et_tone_song.setText(data.getMetaSong());
            et_tone_guitarist.setText(data.getMetaGuitarist());

            et_tone_style.setText(data.getMetaStyle());
            et_tone_substyle.setText(data.getMetaSubstyle());
            et_tone_type.setText(data.getMetaPtype());
            et_tone_instrument.setText(data.getMetaInstrument());
            et_tone_pickup.setText(data.getMetaPickuptype());
            et_tone_position.setText(data.getMetaPickupconfig());
            et_tone_notes.setText(data.getMetaComments());

            // Watchers are attached again only after every field holds loaded data, so later
            // changes come from the user or the pickers.
            setupOnTextChangedListeners();

            // Set again on each load and replaces the previous key listener. At 16 or more lines
            // Enter is swallowed; otherwise false is returned and the key behaves normally. For
            // example, at 15 lines one more Enter gives 16, and the next is ignored.
            et_tone_notes.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                /* Limit notes to 16 lines, paste can't be stopped */
                    if (keyCode == KeyEvent.KEYCODE_ENTER && et_tone_notes.getLineCount() >= 16) {
                        return true;
                    }
                    return false;
                }
            });

            shouldShowProgressView();
        }

        @Override
        public void onLoaderReset(Loader<SaveLoaderResult> loader) {

        }
    };

    /**
     * Meta edits can change the buffer's dirty state, which decides whether save and share are
     * offered.
     */
    @Subscribe
    public void onDirtyPresetEvent(PresetMetaChangeEvent event) {

        refreshActionBarButtons();

    }

    /**
     * Parameter edits affect the dirty state in the same way as meta edits.
     */
    @Subscribe
    public void onDirtyPresetEvent(PresetParameterChangeEvent event) {

        refreshActionBarButtons();

    }

    /**
     * Shows the progress view directly without setting a flag. It stays visible until the next
     * shouldShowProgressView call, such as the one from the save-info reload.
     */
    @Subscribe
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        progressBarView.setVisibility(View.VISIBLE);
        refreshActionBarButtons();
    }

    /**
     * A new preset in the editor means new metadata, so the form is reloaded with restartLoader
     * whether or not a load is running.
     */
    @Override
    @Subscribe
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        getLoaderManager().restartLoader(SaveInfoLoader.ID, null, saveInfoUILoaderCallback);
    }

    /**
     * Runs the share request. On success it opens a system chooser with share text, and on failure
     * it shows an alert with the error.
     */
    private LoaderManager.LoaderCallbacks<ShareToneEvent> shareToneEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<ShareToneEvent>() {

        @Override
        public Loader<ShareToneEvent> onCreateLoader(int id, Bundle args) {
            shareToneWorking = true;
            shouldShowProgressView();
            // With args from startShareLoader the boolean flag is passed in. The null-args path
            // from onViewCreated builds the default loader.
            if (args != null) {
                return new ShareToneLoader(getActivity(), args.getBoolean(ARGS_SHARE_TONE));
            }
            return new ShareToneLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ShareToneEvent> loader, ShareToneEvent toneResponse) {

            // Dropped after detach, because getString, dialogs and the loader manager need an
            // attached fragment.
            if (!isAdded()) {
                return;
            }
            shareToneWorking = false;
            shouldShowProgressView();
            if (toneResponse instanceof ShareToneSuccessEvent) {

                refreshActionBarButtons();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Tone name may be null, then a default text is shared
                String presetName = ((ShareToneSuccessEvent) toneResponse).getToneName();

                String shareText;
                // With a tone name the text is built from the name plus the share URL in the
                // response. Without one only the default text is sent, and the URL isn't read.
                if (presetName != null) {
                    String shareUrl = ((ShareToneSuccessEvent) toneResponse).getShareToneResponse().getResult().getData().getUrl();
                    shareText = String.format(getString(R.string.share_tone_with_name), presetName, shareUrl);
                } else {
                    shareText = getString(R.string.share_tone_default_text);
                }
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_tone_subject));

                Intent choosableIntent = Intent.createChooser(shareIntent, getString(R.string.share_tone_subject));

                // Without any app able to handle the chooser, an error Crouton is shown instead of
                // starting an activity.
                if (choosableIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(choosableIntent);
                } else {
                    Crouton.makeText(getActivity(), getActivity().getString(R.string.no_activity_share_error), Style.ALERT).show();
                }
            } else if (toneResponse instanceof ShareToneFailureEvent) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                builder.setMessage(toneResponse.getErrorDescription())
                        .setTitle(R.string.share_action_error);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                AlertDialog responseDialog = builder.create();
                Utils.styleAlertDialog(responseDialog, getActivity());

                // The dialog is skipped when the activity is finishing, since it could not be
                // shown on a closing window.
                if (!getActivity().isFinishing()) {
                    responseDialog.show();
                }
            }
            // Destroying the loader means a later initLoader creates a new default loader instead
            // of redelivering this response.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<ShareToneEvent> loader) {
        }
    };

    /**
     * Publishes the tone. On success it refreshes the menu and shows a confirmation; on failure it
     * shows an alert titled with the upload error string.
     */
    private LoaderManager.LoaderCallbacks<PublishToneEvent> publishToneEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<PublishToneEvent>() {

        @Override
        public Loader<PublishToneEvent> onCreateLoader(int id, Bundle args) {
            publishToneWorking = true;
            shouldShowProgressView();
            if (args != null) {
                // SaveFillMetaData is built from the context when the loader is created, so it
                // reflects the metadata at that moment.
                return new PublishToneLoader(getActivity(), SaveFillMetaData.initFromContext(getActivity()), args.getBoolean(ARGS_PUBLISH_TONE));
            }
            return new PublishToneLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<PublishToneEvent> loader, PublishToneEvent toneResponse) {

            if (!isAdded()) {
                return;
            }
            publishToneWorking = false;
            shouldShowProgressView();
            if (toneResponse instanceof PublishToneSuccessEvent) {

                refreshActionBarButtons();
                Crouton.makeText(getActivity(), R.string.tone_published, Style.INFO).show();
            } else if (toneResponse instanceof PublishToneFailureEvent) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                builder.setMessage(toneResponse.getErrorDescription())
                        .setTitle(R.string.upload_action_error);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                AlertDialog responseDialog = builder.create();
                Utils.styleAlertDialog(responseDialog, getActivity());

                if (!getActivity().isFinishing()) {
                    responseDialog.show();
                }
            }
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<PublishToneEvent> loader) {
        }
    };

    /**
     * Uploads the tone to the user's tones. On success it points localToneDB at the stored row and
     * refreshes the menu.
     */
    private LoaderManager.LoaderCallbacks<UploadToneEvent> uploadToneEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<UploadToneEvent>() {

        @Override
        public Loader<UploadToneEvent> onCreateLoader(int id, Bundle args) {
            uploadToneWorking = true;
            shouldShowProgressView();
            if (args != null) {
                // The force-create flag from startUploadToneLoader reaches the loader here.
                // onSaveClicked passes true.
                return new UploadToneLoader(getActivity(), SaveFillMetaData.initFromContext(getActivity()), args.getBoolean(ARGS_CREATE_NEW_TONE));
            }
            return new UploadToneLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<UploadToneEvent> loader, UploadToneEvent toneResponse) {

            if (!isAdded()) {
                return;
            }
            uploadToneWorking = false;
            shouldShowProgressView();
            if (toneResponse instanceof UploadToneSuccessEvent) {

                UploadToneSuccessEvent eventSuccess = (UploadToneSuccessEvent) toneResponse;
                // The returned row id is looked up under the current username, so userData must be
                // non-null here. Afterwards the menu can offer delete and share for the newly
                // stored tone.
                localToneDB = TonesContentProvider.getToneDBByRowId(getActivity(), eventSuccess.getToneDBRowID(), userData.getUsername());

                refreshActionBarButtons();
            } else if (toneResponse instanceof UploadToneFailureEvent) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                builder.setMessage(toneResponse.getErrorDescription())
                        .setTitle(R.string.upload_action_error);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });

                AlertDialog responseDialog = builder.create();
                Utils.styleAlertDialog(responseDialog, getActivity());

                if (!getActivity().isFinishing()) {
                    responseDialog.show();
                }
            }
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<UploadToneEvent> loader) {
        }
    };

    /**
     * Sends a star rating, or a clear when stars is 0. The result is reported as a Crouton, with
     * wasClear choosing between the send and clear messages.
     */
    private LoaderManager.LoaderCallbacks<RateToneResponseEvent> rateToneResponseEventLoaderCallbacks = new LoaderManager.LoaderCallbacks<RateToneResponseEvent>() {

        @Override
        public Loader<RateToneResponseEvent> onCreateLoader(int id, Bundle args) {
            rateToneWorking = true;
            shouldShowProgressView();
            if (args != null) {
                // The tone id and rating come from restartRateToneLoader under the same keys it
                // wrote.
                return new RateToneLoader(getActivity(), args.getLong(ARGS_SHARE_TONE), args.getInt(ARGS_RATING));
            }
            return new RateToneLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<RateToneResponseEvent> loader, RateToneResponseEvent data) {

            if (!isAdded()) {
                return;
            }
            rateToneWorking = false;
            shouldShowProgressView();
            if (data instanceof RateToneSuccessEvent) {

                if (!data.wasClear()) {
                    Crouton.makeText(activity, "Rating sent", Style.INFO).show();
                } else {
                    Crouton.makeText(activity, "Rating cleared", Style.INFO).show();
                }

            } else if (data instanceof RateToneFailureEvent) {
                if (!data.wasClear()) {
                    Log.d(TAG, "Rating set failure");
                } else {
                    Log.d(TAG, "Clear rating failure");
                }
                Crouton.makeText(activity, data.getErrorDescription(), Style.ALERT).show();
            }
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<RateToneResponseEvent> loader) {
        }
    };

    /**
     * The view stays visible while any of the five loaders is working. For example, if an upload
     * finishes while a rating is still pending, the view stays visible until the rating returns.
     */
    public void shouldShowProgressView() {
        if (publishToneWorking || shareToneWorking || uploadToneWorking || rateToneWorking || saveLoaderWorking) {
            progressBarView.setVisibility(View.VISIBLE);
        } else {
            progressBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Items are inflated only while the drawer is closed. Otherwise menuCreated is cleared so that
     * refreshActionBarButtons leaves items from an earlier menu alone.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (!drawerActivityInterface.isDrawerOpen()) {
            inflater.inflate(R.menu.saveinfo, menu);

            deleteToneItem = menu.findItem(R.id.mi_delete);
            shareToneItem = menu.findItem(R.id.share);
            saveToneItem = menu.findItem(R.id.mi_save);

            menuCreated = true;
            refreshActionBarButtons();
        } else {
            menuCreated = false;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the action bar title to the buffer's tone name and decides which items are visible. It
     * depends on whether a hardware preset is loaded, whether the buffer is dirty, and the stored
     * tone's favourite and public flags.
     */
    public void refreshActionBarButtons() {

        if (menuCreated) {

            drawerActivityInterface.setTitle(editorBuffer.getMetaName());

            // The submenu entries keep their visibility between calls, so they are reset below
            // before the current state is applied.
            SubMenu subMenu = saveToneItem.getSubMenu();
            MenuItem saveAsSubMenuItem = subMenu.findItem(R.id.mi_save_as);
            MenuItem saveToHwSubMenuItem = subMenu.findItem(R.id.mi_save_to_hw);

            // Reset submenu visibility before applying the current state
            saveAsSubMenuItem.setVisible(true);
            saveToHwSubMenuItem.setVisible(false);

            boolean editorBufferDirty = editorBuffer.isDirty();

            // For a hardware preset, delete, share and save-as are hidden. Saving to hardware is
            // offered only once the buffer differs from the preset, and that entry is titled with
            // the connected device's model name.
            if (editorBuffer.isHardwarePresetLoaded()) {

                deleteToneItem.setVisible(false);
                shareToneItem.setVisible(false);
                saveToneItem.setVisible(true);
                saveAsSubMenuItem.setVisible(false);

                if (editorBufferDirty) {
                    saveToHwSubMenuItem.setVisible(true);
                    saveToHwSubMenuItem.setTitle(getString(R.string.save_tone_to_amplifi, editorBuffer.getConnectedLine6Device()
                            .getOfficialModelName()));
                }

            } else {

                // Save is hidden only for a stored, non-favourite tone with no unsaved changes.
                // For example, a freshly loaded tone of the user's own is not offered for saving,
                // while a favourite or an edited one is.
                if (localToneDB != null && !localToneDB.isFavourite() && !editorBufferDirty) {
                    saveToneItem.setVisible(false);
                } else {
                    saveToneItem.setVisible(true);
                }

                // Delete is offered only for a stored tone that isn't public. Share additionally
                // needs a stored tone loaded in the buffer and no unsaved changes.
                if (localToneDB != null && !localToneDB.isPublic()) {
                    deleteToneItem.setVisible(true);
                    if (editorBuffer.getLoadedToneRowid() != -1 && !editorBufferDirty) {
                        shareToneItem.setVisible(true);
                    } else {
                        shareToneItem.setVisible(false);
                    }
                } else {
                    deleteToneItem.setVisible(false);
                    shareToneItem.setVisible(false);
                }

            }
        }
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was opened explicitly rather than implicitly.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Each action that validates treats the exact string "OK" as success. Any other returned
     * string is the message shown to the user. The superclass result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        hideKeyboard();

        switch (itemId) {
            case R.id.mi_delete:
                // Deletion is requested through the intent service for the loaded row. Two back
                // stack entries are then popped, leaving both this screen and the one beneath it.
                CloudAPIIntentService.deleteToneDetails(activity, editorBuffer.getLoadedToneRowid());
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                break;
            case R.id.mi_save_to_my_tones:
                saveToMyTonesAction();
                break;
            case R.id.mi_save_as:
                String validation_status = editorBuffer.getValidationStatusForSavingAs(getActivity());

                if (validation_status.equals("OK")) {
                    showSaveAsDialog();
                } else {
                    Crouton.makeText(activity, validation_status, Style.ALERT).show();
                }
                break;
            case R.id.mi_save_to_hw:
                String validation_status_hardware = editorBuffer.getValidationStatusForSaving(getActivity());

                if (validation_status_hardware.equals("OK")) {
                    fillMissingToneMetaFromValues();
                    // Pushes the hardware save screen onto the back stack after the author and
                    // time labels are refreshed.
                    drawerActivityInterface.addFragment(SaveToHardwareToneFragment.newInstance(), true, "SaveToHardwareToneFragment");
                } else {
                    Crouton.makeText(activity, validation_status_hardware, Style.ALERT).show();
                }
                break;
            case R.id.mi_publish:
                // Publishing validation receives the style list, so it can check the chosen style
                // against these values.
                String validation_status_sharing = editorBuffer.getValidationStatusForSharing(getActivity(), STYLES);

                if (validation_status_sharing.equals("OK")) {
                    fillMissingToneMetaFromValues();
                    startPublishLoader();
                } else {
                    Crouton.makeText(activity, validation_status_sharing, Style.ALERT).show();
                }
                break;
            case R.id.mi_share:
                // Sharing runs without prior validation. Its menu item is only visible when
                // refreshActionBarButtons allows it.
                startShareLoader();
                break;
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is opened only when the activity is not finishing. This fragment is set as its
     * target, so the chosen name comes back through onSaveClicked.
     */
    protected void showSaveAsDialog() {
        if (!getActivity().isFinishing()) {
            SaveAsDialogFragment saveAsDialogFragment = new SaveAsDialogFragment();
            saveAsDialogFragment.setTargetFragment(BaseSaveInfoFragment.this, 3388);
            saveAsDialogFragment.show(getFragmentManager(), "SaveAsDialogFragment");
        }
    }

    /**
     * The flag decides whether the upload creates a new tone. It travels in the bundle to
     * onCreateLoader.
     */
    public void startUploadToneLoader(boolean forceCreateNewTone) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_CREATE_NEW_TONE, forceCreateNewTone);
        // Restart because of default loader in the loaders
        getLoaderManager().restartLoader(UPLOAD_LOADER_ID, args, uploadToneEventLoaderCallbacks);
    }

    public void startPublishLoader() {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_PUBLISH_TONE, true);
        // Restart because of default loader in the loaders
        getLoaderManager().restartLoader(PUBLISH_LOADER_ID, args, publishToneEventLoaderCallbacks);
    }

    public void startShareLoader() {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_SHARE_TONE, true);
        // Restart because of default loader in the loaders
        getLoaderManager().restartLoader(SHARE_LOADER_ID, args, shareToneEventLoaderCallbacks);
    }

    /**
     * Order matters: the author and time labels are refreshed and the new name reaches the buffer
     * before the forced new-tone upload starts. The title is then set with its watcher removed, so
     * the same name isn't sent to the buffer a second time.
     */
    @Override
    public void onSaveClicked(String newToneName) {

        fillMissingToneMetaFromValues();
        editorBuffer.setMetaNameAsync(newToneName);
        startUploadToneLoader(true);

        et_tone_title.removeTextChangedListener(titleWatcher);
        et_tone_title.setText(newToneName);
        et_tone_title.addTextChangedListener(titleWatcher);
    }

    /**
     * Subclasses implement the "save to my tones" menu action.
     */
    protected abstract void saveToMyTonesAction();

    /**
     * Empty before and after callbacks, so each field watcher only needs to override
     * onTextChanged.
     */
    private abstract class SaveInfoTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
