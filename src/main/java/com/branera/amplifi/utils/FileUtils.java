/*
 * Static helpers that copy streams to files, extract zip archives, download over HTTP, read text
 * files and delete directory trees. The copying methods move data through a 1024-byte buffer.
 * Failures are logged and reported to Crashlytics instead of thrown, and are signalled by a false
 * or "ERROR" return, or not at all. Streams are closed in finally blocks through the null-tolerant
 * close helpers.
 */
package com.branera.amplifi.utils;

import android.content.res.AssetManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class to quickly copy files in the device
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Extracts path + zipname into a folder named after the archive minus its last extension.
     * Example: path "/data/x/" and zipname "presets.zip" read "/data/x/presets.zip" and write into
     * "/data/x//presets/", which File treats as "/data/x/presets". Returns true when no
     * IOException occurred; skipped entries do not make it false.
     */
    public static boolean unpackZip(String path, String zipname)
    {
        InputStream is = null;
        ZipInputStream zis = null;
        OutputStream os = null;
        boolean result = false;
        try
        {
            String filename;

            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            // The regex swaps the final dot and extension for a slash, so "a.b.zip" becomes
            // "a.b/". mkdir creates only this last level, so path must already exist.
            File zipFileFolder =  new File(path + "/" + zipname.replaceFirst("[.][^.]+$", "/"));
            if(!zipFileFolder.exists()) {
                zipFileFolder.mkdir();
            }

            while ((ze = zis.getNextEntry()) != null)
            {
                // The canonical path resolves ".." and links, so an entry like "../x" is dropped.
                // The trailing separator in the check keeps a sibling folder such as "presets2"
                // from matching "presets".
                filename = ze.getName();

                // skip entries that would end up outside the target folder
                if (!new File(zipFileFolder, filename).getCanonicalPath()
                        .startsWith(zipFileFolder.getCanonicalPath() + File.separator)) {
                    continue;
                }

                // Need to create directories if not exists, or it will generate an Exception...
                if (ze.isDirectory()) {
                    File fmd = new File(zipFileFolder.getPath() + "/"+ filename);
                    fmd.mkdirs();
                }
                else {
                    // A file's parent folders must come from earlier directory entries, or this
                    // constructor throws and extraction stops with false.
                    os = new FileOutputStream(zipFileFolder.getPath() + "/" + filename);

                    // read returns -1 at the end of the current entry, so each pass of this loop
                    // writes exactly one entry's bytes.
                    while ((count = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                    os.close();

                    zis.closeEntry();
                }
            }

            result = true;
        }
        catch (IOException ex)
        {
            Log.e(FileUtils.class.getSimpleName(), "Unzip file error : ", ex);
            Crashlytics.logException(ex);
        } finally
        {
            try {
                closeInputStream(is);
                closeInputStream(zis);
                closeOutputStream(os);
            } catch (IOException e) {
                Log.e(FileUtils.class.getSimpleName(), "Unzip file error : ", e);
                Crashlytics.logException(e);
            }
        }
        return result;
    }

    static void closeInputStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    static void closeInputStreamReader(InputStreamReader inputStream) throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }

    static void closeOutputStream(OutputStream outputStream) throws IOException {
        if (outputStream != null) {
            outputStream.close();
        }
    }

    public static void saveFile(String dst, InputStream input) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            // The caller's input stream is closed in the finally block, so it cannot be reused. On
            // error the method returns normally, and part of dst may already be written.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Copy file error : ", ex);
            Crashlytics.logException(ex);
        } finally
        {
            try {
                closeInputStream(input);
                closeOutputStream(output);
            } catch (IOException ex) {
                Log.e(TAG, "Copy file error : ", ex);
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Same loop as saveFile, but it opens src itself; failures show only in the log.
     */
    public static void copy(String src, String dst) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException ex) {
            Log.e(TAG, "Copy file error : ", ex);
            Crashlytics.logException(ex);
        } finally
        {
            try {
                closeInputStream(input);
                closeOutputStream(output);
            } catch (IOException ex) {
                Log.e(TAG, "Copy file error : ", ex);
                Crashlytics.logException(ex);
            }
        }
    }

    public static String getFileExt(String fileName) {
        // Returns the text after the last dot, or the whole name if there is none, since
        // lastIndexOf gives -1 and the substring starts at 0. Example: "song.MP3" gives "MP3",
        // which isMp3 rejects because equals is case-sensitive.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    public static boolean isMp3(String fileName) {
        return getFileExt(fileName).equals("mp3");
    }

    public static boolean isJson(String fileName) {
        return getFileExt(fileName).equals("l6p");
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        // Uses the platform default charset. Every line, including the last, gets "\n", so "\r\n"
        // breaks become "\n". Closing the reader also closes is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile (String filePath) {
        try {
            File fl = new File(filePath);
            FileInputStream fin = new FileInputStream(fl);
            String ret = convertStreamToString(fin);
            fin.close();
            return ret;
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        // Any open or read failure returns the literal "ERROR" instead of throwing.
        return "ERROR";
    }

    /**
     * Uses its own connection only to read the status code, then disconnects. Only 301, 302 and
     * 303 count as redirects.
     */
    private static boolean checkIfRedirected(URL url) throws IOException {
        boolean isRedirected = false;
        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        int status;
        try {
            status = httpURLConnection.getResponseCode();
        } finally {
            httpURLConnection.disconnect();
        }
        Log.d(TAG, "Http status for url " + url + ": " + status);
        if (status != 200) {
            if (status == 302 || status == 301 || status == 303) {
                isRedirected = true;
            }
        }
        return isRedirected;
    }

    private static String getLocationFromHeader(HttpURLConnection httpURLConnection) {
        return httpURLConnection.getHeaderField("Location");
    }

    public static boolean downloadFile(String urlString, String destinationFile) {

        Log.d(TAG, "Start download process");
        try {
            URL url = new URL(urlString);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // On a redirect the target comes from the Location header of the first connection, and
            // the download uses a new connection to that URL.
            if (FileUtils.checkIfRedirected(url)) {
                String newLocation = getLocationFromHeader(httpURLConnection);
                Log.d(TAG, "File moved, new location: " + newLocation);
                httpURLConnection.disconnect();

                httpURLConnection = (HttpURLConnection) new URL(newLocation).openConnection();
            }

            DataInputStream dis = null;
            FileOutputStream fos = null;
            try {
                dis = new DataInputStream(httpURLConnection.getInputStream());
                byte[] buffer = new byte[1024];
                int length;
                fos = new FileOutputStream(new File(destinationFile));

                // Copies until read returns 0 or less. The finally block closes both streams and
                // disconnects before true is returned.
                while ((length = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                    Log.d(TAG, "Saved : " + length + "b");
                }
            } finally {
                closeOutputStream(fos);
                closeInputStream(dis);
                httpURLConnection.disconnect();
            }
            Log.d(TAG, "End download process");
            return true;
        } catch (MalformedURLException mue) {
            Log.e(TAG, "malformed url error", mue);
            Crashlytics.logException(mue);
        } catch (IOException ioe) {
            Log.e(TAG, "io error", ioe);
            Crashlytics.logException(ioe);
        } catch (SecurityException se) {
            Log.e(TAG, "security error", se);
            Crashlytics.logException(se);
        }
        // Reached only after a MalformedURLException, IOException or SecurityException; a partly
        // written destination file is left in place.
        return false;
    }

    /**
     * Directories are emptied by deleteDir before removal; false means something could not be
     * removed.
     */
    public static boolean deleteFile(File file)
    {
        if (file.isDirectory()) {
            return deleteDir(file);
        }
        return file.delete();
    }

    private static boolean deleteDir(File dir)
    {
        // Recurses depth first. If a subdirectory's recursive removal fails, one plain delete is
        // tried; if that also fails, the call returns false and children already deleted stay
        // gone.
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
            File file = new File(dir, children[i]);
            if (file.isDirectory()) {
                boolean removed = deleteDir(file);
                if (removed) {
                    Log.d(TAG, "File was removed " + file.getName() + " from dir " + dir.getName());
                } else {
                    // delete the file below
                    if (!file.delete()) {
                        // File was not removed
                        return false;
                    }
                }
            }
            else {
                if (!file.delete()) {
                    // File was not removed
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Copies any asset, with no zip handling here; returns true only when the whole copy finished
     * without an IOException.
     */
    public static boolean copyFromAsset(AssetManager assets,  String zipFile, String destinationZipFile) {
        InputStream input = null;
        OutputStream output = null;
        boolean result = false;
        try {
            Log.d(TAG, "Copy file : " + zipFile + " to : " + destinationZipFile);
            input = assets.open(zipFile);
            output = new FileOutputStream(destinationZipFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }

            result = true;
        } catch (IOException ex) {
            Log.e(TAG, "Copy file error : ", ex);
            Crashlytics.logException(ex);
        } finally
        {
            try {
                closeInputStream(input);
                closeOutputStream(output);
            } catch (IOException ex) {
                Log.e(TAG, "Copy file error : ", ex);
                Crashlytics.logException(ex);
            }
        }
        return result;
    }
}
