package com.branera.amplifi.ui.music.presenter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.ui.music.JamCategory;
import com.branera.amplifi.ui.music.JamJsonFile;
import com.branera.amplifi.ui.music.interfaces.JamTrackCategoriesView;
import com.branera.amplifi.ui.music.logic.FileDownloadAsyncLoader;
import com.branera.amplifi.ui.music.logic.JamDownloadManager;
import com.branera.amplifi.ui.music.models.Song;
import com.branera.amplifi.ui.music.view.CategoryView;
import com.branera.amplifi.utils.FileUtils;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/** Presenter for the container of Jam tracks categories.
 * */
public class JamTrackCategoriesPresenter implements LoaderManager.LoaderCallbacks<JamCategory> {

  private final static String TAG = JamTrackCategoriesPresenter.class.getSimpleName();

  private JamTrackCategoriesView jamTrackCategoriesView;

  private JamDownloadManager jamDownloadManager;

  private static final String JAM_CATEGORY = "JAM_CATEGORY";
  private static final String LIST_SIZE = "LIST_SIZE";
  private static final String LIST = "LIST_";

  private static final String AUDIO = "Audio";
  private static final String TONES = "Tones";

  private Gson gson = new Gson();

  private MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

  private List<CategoryView> categoryViews = new LinkedList<>();

  private CloudApiManager cloudApiManager;

  public JamTrackCategoriesPresenter(Context context){
    cloudApiManager = new CloudApiManager(context);
    jamDownloadManager = new JamDownloadManager(context);
  }

  @Override public Loader<JamCategory> onCreateLoader(int id, Bundle args) {
    FileDownloadAsyncLoader loader;
    if (args != null) {
      Log.d(TAG, "Loader is created with args");
      JamCategory jamCategory = args.getParcelable(JAM_CATEGORY);
      loader = new FileDownloadAsyncLoader(jamTrackCategoriesView.returnContext(), jamCategory);
    } else {
      Log.d(TAG, "Loader is created without args");
      loader = new FileDownloadAsyncLoader(jamTrackCategoriesView.returnContext(), null);
    }
    return loader;
  }

  @Override public void onLoadFinished(Loader<JamCategory> loader, JamCategory data) {
    Log.d(TAG, "Finish download file.");
    // A null result means the download failed.
    if (data == null) {
      jamTrackCategoriesView.onError();
    } else {
      data.setDownloaded(true);
      // The downloaded flag is persisted before the files are scanned, so a later createCategory
      // with this key scans them too.
      jamDownloadManager.setDownloaded(data.returnKey());
      fillCategoryData(loader.getContext(), data);
      // Copies the new state onto every list entry with the same key, before the view is given the
      // list.
      updateCategoryView(data);
      if (jamTrackCategoriesView != null) {
        jamTrackCategoriesView.onDownloadCategory(categoryViews);
      }
    }
  }

  @Override public void onLoaderReset(Loader<JamCategory> loader) {
  }

  private void fillCategoryList(Context c) {
    // Groups are numbered 0 to 7 in list order.
    int group = 0;
    String base = c.getString(R.string.jam_tracks_base_url);
    categoryViews.add(createCategory(c, R.string.category_blues, "BLUES",
        base + "Blues.zip", "Blues", group++));
    categoryViews.add(createCategory(c, R.string.category_country, "COUNTRY",
        base + "Country.zip", "Country", group++));
    // Demo is the only local category: its zip path is a file name, not a URL.
    categoryViews.add(
        createCategory(c, R.string.category_demo, "DEMO", "Demo.zip", "Demo", group++, true));
    categoryViews.add(createCategory(c, R.string.category_funk, "FUNK",
        base + "Funk.zip", "Funk", group++));
    categoryViews.add(createCategory(c, R.string.category_jazz, "JAZZ",
        base + "Jazz.zip", "Jazz", group++));
    categoryViews.add(createCategory(c, R.string.category_metal, "METAL",
        base + "Metal.zip", "Metal", group++));
    categoryViews.add(createCategory(c, R.string.category_rock1, "ROCK1",
        base + "Rock1.zip", "Rock1", group++));
    categoryViews.add(createCategory(c, R.string.category_rock2, "ROCK2",
        base + "Rock2.zip", "Rock2", group++));
  }

  private CategoryView createCategory(Context context, @StringRes int resId, String key,
      String zipPath, String innerFolder, int group) {
    return createCategory(context, resId, key, zipPath, innerFolder, group, false);
  }

  private CategoryView createCategory(Context context, @StringRes int resId, String key,
      String zipPath, String innerFolder, int group, boolean isLocal) {
    boolean isDownloaded = jamDownloadManager.isDownloaded(key);
    JamCategory categoryView =
        new JamCategory(resId, isDownloaded, zipPath, key, innerFolder, group, isLocal);
    // Only categories already downloaded are filled with songs and tones here. The others are
    // filled when their download finishes.
    if (isDownloaded) {
      fillCategoryData(context, categoryView);
    }
    return categoryView;
  }

  /** Set the view to the presenter. */
  public void setView(@NonNull JamTrackCategoriesView jamTrackCategoriesView) {
    // This must be set before loaders are created or state is restored, because both use the
    // view's context.
    this.jamTrackCategoriesView = jamTrackCategoriesView;
  }

  /** Detach the view from the presenter. */
  public void resetView() {
    this.jamTrackCategoriesView = null;
  }

  /** Returns the list of category view items.
   * @return List of category view items.
   * */
  public List<CategoryView> categoryViews() {
    return categoryViews;
  }

  /** Updates state of item in the category view.
   * @param item Category to update;
   * */
  public void updateCategoryView(CategoryView item) {
    for (CategoryView categoryView : categoryViews) {
      if (categoryView.returnKey().equals(item.returnKey())) {
        categoryView.updateDownloadState(item);
      }
    }
  }

  /** Save the category view items to the bundle.
   * @param outState Bundle that save categoryViews.
   * @see Bundle
   * */
  public void onSaveInstanceState(Bundle outState) {
    int size = categoryViews.size();
    // The size is stored so that restore knows how many indexed entries to read.
    outState.putInt(LIST_SIZE, size);
    for (int i = 0; i < size; ++i) {
      outState.putParcelable(LIST + i, categoryViews.get(i));
    }
  }

  /** Restore the categoriesViews from the bundle if it holds any,
   *  otherwise fill the default category list.
   * @param savedInstanceState The saved state of categoriesViews
   *                           from bundle to restore.
   * */
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // A missing bundle or a saved size of 0 rebuilds the default list instead.
    if (savedInstanceState == null || savedInstanceState.getInt(LIST_SIZE, 0) == 0) {
      fillCategoryList(jamTrackCategoriesView.returnContext());
    } else {
      int size = savedInstanceState.getInt(LIST_SIZE, 0);
      // Items are read back under "LIST_0" to "LIST_<size-1>", the same keys onSaveInstanceState
      // wrote. They are appended without clearing the list, so this should run once per presenter.
      for (int i = 0; i < size; ++i) {
        CategoryView categoryView = savedInstanceState.getParcelable(LIST + i);
        categoryViews.add(categoryView);
      }
    }
  }

  /** Download category .zip file.
   * @param loaderManager LoaderManager to start the downloading loader.
   * @param categoryView Category view item to download.
   * */
  public void downloadCategory(LoaderManager loaderManager, CategoryView categoryView) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(JAM_CATEGORY, categoryView);
    jamTrackCategoriesView.beforeDownload(categoryView);
    // Uses the same id as initLoader, so any running download loader is replaced by one for this
    // category.
    loaderManager.restartLoader(FileDownloadAsyncLoader.ID, bundle, this);
  }

  /** Fill the category with songs and tones from its unpacked .zip folder.
   * @param c Context used to get the files directory.
   * @param jamCategory Category to fill.
   * */
  void fillCategoryData(Context c, JamCategory jamCategory) {
    String path = jamCategory.returnZipPath();
    String innerPath;
    if (jamCategory.isLocal()) {
      innerPath = "/" + path;
    } else {
      innerPath = path.substring(path.lastIndexOf('/'));
    }
    String filesLocation = c.getFilesDir().getAbsolutePath();
    // Strips the last extension: "/Blues.zip" becomes "/Blues", giving filesDir + "/Blues/Blues"
    // once the inner folder is appended.
    String unzipLocation = innerPath.replaceFirst("[.][^.]+$", "");
    String fileLocation = filesLocation + unzipLocation + "/" + jamCategory.returnInnerFolder();
    File f = new File(fileLocation);
    // A category whose folder is missing, or is a plain file, is left with no songs or tones.
    if (f.isDirectory()) {
      // Song ids start at 0 for each category and count only mp3 files, in whatever order
      // listFiles returns them.
      int id = 0;
      for (File unzipFile : f.listFiles()) {
        String fName = unzipFile.getName();
        if (fName.equals(AUDIO) && unzipFile.isDirectory()) {
          for (File mp3File : unzipFile.listFiles()) {
            if (FileUtils.isMp3(mp3File.getName())) {
              Song song = convertFileToSong(id++, mp3File);
              jamCategory.addSong(song);
            }
          }
        }
        if (fName.equals(TONES) && unzipFile.isDirectory()) {
          for (File jsonFile : unzipFile.listFiles()) {
            if (FileUtils.isJson(jsonFile.getName())) {
              JamJsonFile jamJsonFile = convertJsonToJamJsonFile(jsonFile);
              jamCategory.addJamJsonFile(jamJsonFile);
            }
          }
        }
      }
    }
  }

  /** Take local json file and returns JamJsonFile objects with
   *   json text content.
   * @param jsonFile Local json file to read json text.
   * @return JamJsonFile objects with json text content.
   * */
  JamJsonFile convertJsonToJamJsonFile(File jsonFile) {
    String json = FileUtils.getStringFromFile(jsonFile.getPath());
    JamJsonFile jamJsonFile = null;
    try {
      jamJsonFile = gson.getAdapter(JamJsonFile.class).fromJson(json);
      jamJsonFile.setJson(json);
    } catch (IOException e) {
      Crashlytics.logException(e);
    }
    return jamJsonFile;
  }

  /** Take local mp3 file and returns a Song built from its metadata.
   * @param id Position of song.
   * @param mp3File Local mp3 file to read.
   * @return Song with the file's metadata.
   * @see Song
   * */
  Song convertFileToSong(int id, File mp3File) {
    String title = null;
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(mp3File.getAbsolutePath());
      // The shared retriever's source is replaced here, so the extractMetadata calls below read
      // this file only if no other call has set a source in between.
      metaRetriever.setDataSource(inputStream.getFD());
      title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    } catch (Exception e) {
      Log.e(TAG, "Song create error : ", e);
    } finally {
      if(inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Log.e(TAG, "Song create error : ", e);
        }
      }
    }

    // A null title means either the retriever failed or the file has no title tag; the mp3agic
    // parser is tried instead.
    if (title != null) {
      return new Song(id, title,
          metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
          metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
          Integer.valueOf(
              metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
          mp3File.getAbsolutePath(),
          metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
          metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
    } else {
      return convertSong(mp3File, id);
    }
  }

  /** Other way to create Song objects.
   * @param file Mp3 file to read metadata from.
   * @param id Position of the Song
   * */
  private Song convertSong(File file, int id) {
    try {
      Mp3File mp3file = new Mp3File(file);
      // An ID3v1 tag wins when both tag versions are present. Its genre is stored as the numeric
      // code turned into a string.
      if (mp3file.hasId3v1Tag()) {
        ID3v1 id3v1Tag = mp3file.getId3v1Tag();
        return new Song(id, id3v1Tag.getTitle(), id3v1Tag.getArtist(),
            id3v1Tag.getAlbum(), (int)mp3file.getLengthInMilliseconds(),
            file.getAbsolutePath(), String.valueOf(id3v1Tag.getGenre()),"");
      }
      if (mp3file.hasId3v2Tag()) {
        ID3v2 id3v2Tag = mp3file.getId3v2Tag();
        return new Song(id, id3v2Tag.getTitle(), id3v2Tag.getArtist(),
            id3v2Tag.getAlbum(), (int)mp3file.getLengthInMilliseconds(),
            file.getAbsolutePath(), String.valueOf(id3v2Tag.getGenre()), id3v2Tag.getComposer());
            }
    }catch (Exception e){
      Log.e(TAG, "Song create error : ", e);
    }
    // Used when the file has no tags or parsing throws. Duration is 0 in that case.
    return new Song(id, "unknown", "unknown", "unknown", 0,
        file.getAbsolutePath(),"unknown", "unknown");
  }

  /** Mark category item that need to be deleted.
   * @param categoryView Category item to delete.
   * @see CategoryView
   * */
  public void markCategoryToRemove(CategoryView categoryView) {
    for (CategoryView item : categoryViews) {
      if (item.returnKey().equals(categoryView.returnKey())) {
        item.markAsToRemove(true);
      }
    }
  }

  /** Mark category item that not need to be deleted.
   * @param categoryView Category item to not delete.
   * @see CategoryView
   * */
  public void unMarkCategoryToRemove(CategoryView categoryView) {
    for (CategoryView item : categoryViews) {
      if (item.returnKey().equals(categoryView.returnKey())) {
        item.markAsToRemove(false);
      }
    }
  }

  /** Delete the files of all category items marked for removal.
   * @see CategoryView
   * */
  public void removeSelectedCategories() {
    for (CategoryView item : categoryViews) {
      if (item.isToRemove()) {
        // The item's state is reset before its files are deleted.
        item.markAsUnDownloaded();
        item.markAsToRemove(false);
        String filesLocation = jamTrackCategoriesView.returnContext().getFilesDir().getAbsolutePath();
        String innerPath;
        if (item.isLocal()) {
          innerPath = "/" + item.returnZipPath().replaceFirst("[.][^.]+$", "/");
        } else {
          innerPath = item.returnZipPath().substring(item.returnZipPath()
              .lastIndexOf('/')).replaceFirst("[.][^.]+$", "/");
        }
        String categoryPath = filesLocation + "/" + innerPath;
        File file = new File(categoryPath);
        if (FileUtils.deleteFile(file)) {
          Log.d(TAG, "File was removed : " + file.getAbsolutePath());
        }
        // The stored download flag is cleared even when deleteFile returns false.
        jamDownloadManager.setNotDownloaded(item.returnKey());
      }
    }
  }

  public void initLoader(LoaderManager loaderManager) {
    // Null args give a loader with no category. If a loader with this id already exists, it is
    // reattached instead.
    loaderManager.initLoader(FileDownloadAsyncLoader.ID, null, this);
  }
}
