/*
 * Background Loader that places one jam category's zip under the app's private files directory and
 * then extracts it. A local category's zip is copied from the bundled assets, and a remote one is
 * downloaded. The archive is unpacked in the same directory and the zip is then deleted. The
 * result is the same JamCategory on success, or null if the copy, download or unzip step fails.
 */
package com.branera.amplifi.ui.music.logic;

import android.content.Context;
import android.util.Log;

import com.branera.amplifi.ui.music.JamCategory;
import com.branera.amplifi.utils.FileUtils;

import java.io.File;

import roboguice.content.RoboAsyncTaskLoader;

public class FileDownloadAsyncLoader extends RoboAsyncTaskLoader<JamCategory> {
    private static final String TAG = FileDownloadAsyncLoader.class.getSimpleName();
    private final JamCategory jamCategory;
    public static final int ID = 2001;

    public FileDownloadAsyncLoader(Context context, JamCategory jamCategory) {
        super(context);
        this.jamCategory = jamCategory;
        // Marks content as changed so that the first onStartLoading call consumes this flag and
        // forces a load. Without it, the loader would never start.
        onContentChanged();
    }

    @Override
    public JamCategory loadInBackground() {
        Log.d(TAG, "Load in bg is called");
        // With a null category, every step is skipped and null is returned.
        if (jamCategory != null) {
            final String zipFile = jamCategory.returnZipPath();

            // Local names have no leading slash, so one is added. For remote paths, the part from
            // the last '/' is kept. For example, a remote path ending in "/songs/rock.zip" gives
            // "/rock.zip", and a local "rock.zip" also gives "/rock.zip".
            String folderName = jamCategory.isLocal()
                    ? "/" + zipFile
                    : zipFile.substring(zipFile.lastIndexOf('/'));
            final String destinationDir = getContext().getFilesDir().getAbsolutePath();
            final String destinationZipFile = destinationDir + folderName;

            Log.d(TAG, "Download file");
            if(jamCategory.isLocal()) {
                if(! FileUtils.copyFromAsset(getContext().getAssets(), zipFile, destinationZipFile)){
                    Log.d(TAG, "Copy from assets failed");
                    return null;
                }
            }
            else {
                if (!FileUtils.downloadFile(zipFile, destinationZipFile)) {
                    Log.d(TAG, "Download failure");
                    return null;
                }
            }
            // An unzip failure is logged and reported as null, like the copy and download failures.
            if(! FileUtils.unpackZip(destinationDir, folderName)) {
                Log.d(TAG, "Unzip failure");
                return null;
            }

            // A deletion failure is not treated as an error: the extracted files remain, and the
            // category is still returned.
            final boolean deleted = FileUtils.deleteFile(new File(destinationZipFile));
            if(deleted) {
                Log.d(TAG, "Removed zip file");
            }
        }
        return jamCategory;

    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "On start loading is called");
        // Only loads when the pending change flag is set. After that, later restarts re-deliver
        // the cached result rather than downloading again.
        if(takeContentChanged() && (jamCategory != null)) {
            Log.d(TAG, "ForceLoaded");
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        Log.d(TAG, "On stop loading is called");
        // Stopping the loader, for example when its host stops, cancels any load in progress.
        cancelLoad();
    }
}
