/*
 * Checks that FileUtils.unpackZip unpacks a zip into a folder named after it, beside the zip, and
 * writes no entry whose path climbs out of that folder.
 */
package com.branera.amplifi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The unpacking rule the jam-track categories rest on. */
public class FileUtilsTest {

    @Test
    public void unpackZipWritesEntriesIntoTheZipsFolderAndSkipsThoseThatLeaveIt() throws Exception {
        File dir = Files.createTempDirectory("unpack").toFile();
        // a sibling folder whose name starts with the zip's
        assertTrue(new File(dir, "kit2").mkdir());
        // The zip holds a folder entry, one file inside it, and two entries that climb out with
        // "..".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "kit.zip")))) {
            zip.putNextEntry(new ZipEntry("kit/"));
            zip.putNextEntry(new ZipEntry("kit/a.txt"));
            zip.write("A".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("E".getBytes(StandardCharsets.UTF_8));
            // This resolves to dir/kit2/b.txt, whose path begins with dir/kit as text, so only
            // comparing whole folder names keeps it out.
            zip.putNextEntry(new ZipEntry("../kit2/b.txt"));
            zip.write("B".getBytes(StandardCharsets.UTF_8));
        }

        // The zip's name is passed with a leading slash, to be joined to the folder path.
        assertTrue(FileUtils.unpackZip(dir.getAbsolutePath(), "/kit.zip"));
        // The entry kit/a.txt lands in the kit folder made for kit.zip, hence kit/kit, and its one
        // byte reads back with a line end.
        assertEquals("A\n", FileUtils.getStringFromFile(new File(dir, "kit/kit/a.txt").getPath()));
        assertFalse(new File(dir, "evil.txt").exists());
        assertFalse(new File(dir, "kit2/b.txt").exists());
    }
}
