/*
 * Stand-in for the device's media player reading an mp3 file of the app's own (the jam tracks the
 * app unpacks into its files folder) by itself: Robolectric's MediaPlayer plays only the data
 * sources it was given media info for. The songs of the media library stand-in have theirs from
 * MediaLibrary.addSong; for a file under the app's files folder the length is read from the file's
 * MPEG frames, as the device's player would.
 */
package standin.media;

import com.mpatric.mp3agic.Mp3File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public final class AppFilePlayback {

    private AppFilePlayback() {
    }

    /** Gives Robolectric's MediaPlayer the info of the app's mp3 files, for sources it has none for. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> find(RuntimeEnvironment.getApplication().getFilesDir(), source));
    }

    private static ShadowMediaPlayer.MediaInfo find(File folder, DataSource source) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            ShadowMediaPlayer.MediaInfo info = files[i].isDirectory() ? find(files[i], source) : null;
            if (info != null) {
                return info;
            }
            if (files[i].getName().endsWith(".mp3") && DataSource.toDataSource(files[i].getPath()).equals(source)) {
                try {
                    return new ShadowMediaPlayer.MediaInfo((int) new Mp3File(files[i]).getLengthInMilliseconds(), 0);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
