/*
 * Lists jam-track categories: tapping a category opens it if it is downloaded and downloads it
 * otherwise, and an edit action mode lets the user mark categories and delete them.
 * JamTrackCategoriesPresenter, created in onCreateView with this fragment as its view, loads and
 * keeps the category list and the marks. The fragment reacts to its callbacks by showing results,
 * progress and errors. The host activity must implement the delegate, which sets titles and adds
 * fragments. Progress visibility and presenter state go through the saved Bundle.
 */
package com.branera.amplifi.ui.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.interfaces.JamTrackCategoriesFragmentDelegate;
import com.branera.amplifi.ui.music.interfaces.JamTrackCategoriesView;
import com.branera.amplifi.ui.music.interfaces.OnMarkCategoryToRemoveListener;
import com.branera.amplifi.ui.music.logic.CategoryManager;
import com.branera.amplifi.ui.music.logic.FileDownloadAsyncLoader;
import com.branera.amplifi.ui.music.presenter.JamTrackCategoriesPresenter;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.ui.player.NowPlayingFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class JamTrackCategoriesFragment extends Fragment implements JamTrackCategoriesView, ActionMode.Callback, OnMarkCategoryToRemoveListener {
	public static final String TAG = JamTrackCategoriesFragment.class.getSimpleName();

	public static final String VISIBILITY = "VISIBILITY";

	ListView categoryList;
	CategoryListAdapter adapter;
	/**
	 * Progress overlay, shown while a category downloads and hidden again on the result or on an
	 * error.
	 */
	View progress;

	JamTrackCategoriesPresenter jamTrackCategoriesPresenter;
	JamTrackCategoriesFragmentDelegate delegate;
	/**
	 * The edit-mode session started from the Edit menu item; onPause finishes it.
	 */
	ActionMode actionMode;

	public static JamTrackCategoriesFragment newInstance() {
		return new JamTrackCategoriesFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks the delegate fails at once, at attach time, instead of later on a null
		// delegate.
		if (activity instanceof JamTrackCategoriesFragmentDelegate) {
			delegate = (JamTrackCategoriesFragmentDelegate) activity;
		} else {
			throw new IllegalStateException("Context which display fragment should implement JamTrackCategoriesFragmentDelegate");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		delegate.setTitle(R.string.jam_tracks);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// progress is null until onCreateView has run.
		if (progress != null) {
			outState.putInt(VISIBILITY, progress.getVisibility());
		}
		if (jamTrackCategoriesPresenter != null) {
			jamTrackCategoriesPresenter.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		// Restores the overlay, defaulting to GONE when nothing was saved.
		if (progress != null && savedInstanceState != null) {
			progress.setVisibility(savedInstanceState.getInt(VISIBILITY, View.GONE));
		}
		// Fragments call onViewStateRestored after onViewCreated, so the adapter exists here. The
		// presenter restores first so the adapter shows the restored list.
		jamTrackCategoriesPresenter.onRestoreInstanceState(savedInstanceState);
		adapter.displayCategoryViews(jamTrackCategoriesPresenter.categoryViews());
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_category_list, container, false);
		categoryList = (ListView) view.findViewById(R.id.category_list);
		progress = view.findViewById(R.id.category_list_progress_view);

		// A new presenter is made for each view; it gets this fragment as its view and starts its
		// loader with this fragment's LoaderManager.
		jamTrackCategoriesPresenter = new JamTrackCategoriesPresenter(getActivity());
		jamTrackCategoriesPresenter.setView(this);
		jamTrackCategoriesPresenter.initLoader(getLoaderManager());

		return view;
	}

	@Override
	public void onDestroy() {
		// Detaches this fragment from the presenter, then drops the reference.
		if (jamTrackCategoriesPresenter != null) {
			jamTrackCategoriesPresenter.resetView();
			jamTrackCategoriesPresenter = null;
		}

		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter reports checkbox changes back through submitSelectedEvent.
		adapter = new CategoryListAdapter();
		adapter.setOnMarkCategoryToRemoveListener(this);
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final CategoryView item = ((CategoryListAdapter) parent.getAdapter()).getItem(position);
				// A downloaded category goes to the delegate for display; otherwise the presenter
				// starts the download, which calls beforeDownload and then onDownloadCategory or
				// onError.
				if (item.isDownloaded()) {
					delegate.displayCategory(item);
				} else {
					jamTrackCategoriesPresenter.downloadCategory(getLoaderManager(), item);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing the mode runs onDestroyActionMode, which clears choices and edit mode before
		// the fragment goes to the background.
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.categories_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Edit and Play items are handled here; all other items go to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.edit:
				// Starts the action mode with this fragment as its callback, allows several
				// checked rows, and redraws the adapter in edit mode with the presenter's current
				// list.
				actionMode = getActivity().startActionMode(this);
				categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				adapter.setEditMode();
				adapter.displayCategoryViews(jamTrackCategoriesPresenter.categoryViews());
				adapter.notifyDataSetChanged();
				break;

			case R.id.play:
				// Opens Now Playing for whichever category CategoryManager currently holds.
				delegate.addFragment(NowPlayingFragmentEx.newInstance(CategoryManager.INSTANCE.getCategoryView()), true, NowPlayingFragment.TAG);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.db_delete_tones, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The action menu never changes after creation, so it reports no update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = false;
		// Only the delete item removes the marked categories and closes the mode. Any other item
		// still leaves edit mode but returns false.
		if (item.getItemId() == R.id.mi_delete) {
			result = true;
			jamTrackCategoriesPresenter.removeSelectedCategories();
			mode.finish();
		}

		adapter.clearEditMode();
		adapter.notifyDataSetChanged();

		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Returns the list to plain single taps and clears the adapter's edit state.
		categoryList.clearChoices();
		categoryList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		adapter.clearEditMode();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadCategory(List<CategoryView> list) {
		adapter.displayCategoryViews(list);
		progress.setVisibility(View.GONE);
		Loader loader = getLoaderManager().getLoader(FileDownloadAsyncLoader.ID);
		if (loader != null) {
			if (loader.isStarted()) {
				getLoaderManager().destroyLoader(FileDownloadAsyncLoader.ID);
			}
		}
	}

	@Override
	public void beforeDownload(CategoryView item) {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError() {
		// Shows a Crouton alert and hides the overlay, leaving the list as it was.
		Crouton.makeText(getActivity(), R.string.tone_loading_error, Style.ALERT).show();
		progress.setVisibility(View.GONE);
	}

	@Override
	public Context returnContext() {
		return getActivity();
	}

	@Override
	public void submitSelectedEvent(CategoryView categoryView, boolean isSelected) {
		if (isSelected) {
			jamTrackCategoriesPresenter.markCategoryToRemove(categoryView);
		} else {
			jamTrackCategoriesPresenter.unMarkCategoryToRemove(categoryView);
		}
	}
}
