package com.branera.amplifi.cloud.firmware;

import com.branera.amplifi.line6logic.SlidersLogicLib;

/**
 * A POJO class introduced to represent a single item in generic data field in firmware list response.
 * @see FirmwareUpdatesListResponse
 */
public class FirmwareUpdate implements Comparable<FirmwareUpdate> {
    /**
     * There are no setters, so every field holds only what is written into it from outside this
     * class.
     */
    private String version;
    private String description;
    private String short_note;
    private String shortnote;
    private String release_date;
    private String release_date_unix;
    private int filesize;
    private String md5Checksum;
    private String id;
    private String pre_update_url;
    private String post_update_url;
    private String fail_update_url;

    /**
     * Gets the update help URL that should be opened after a successful update.
     * @return post-update URL if we have one, otherwise null.
     */
    public String getPostUpdateUrl() {
        return this.post_update_url;
    }

    /**
     * Gets the update help URL that should be opened before an update.
     * @return pre-update URL if we have one, otherwise null.
     */
    public String getPre_update_url() {
        return this.pre_update_url;
    }
    /**
     * Gets the version of this release.
     * @return version as a dotted string
     */
    public String getVersion() { return this.version; }


    /**
     * Gets the detailed description of firmware update.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the size of the firmware package to be sent to amplifi.
     */
    public int getFilesize() {
        return filesize;
    }

    /**
     * Gets the MD5 checksum used for checking integrity of the package.
     */
    public String getMd5Checksum() {
        return md5Checksum;
    }

    /**
     * Returns the date when this release was published.
     */
    public String getReleaseDate() {
        return release_date;
    }

    /**
     * Returns ID of current release (origin from API)
     */
    public String getReleaseId() { return id; }

    /**
     * Gets the version of this release in integer format.
     * @return - INT(version-string)
     */
    public int getVersionAsInt() { return (int)SlidersLogicLib.toL6VersionInt(version); }

    /**
     * Self-check for toL6VersionInt. It prints only mismatches, so no output means every pair
     * matched.
     */
    public static void main( String[] args ) {
        // test our version comparison code
        String[] versionStringTest = {"1","1.2","1.2a","1.23","1.23a","1.2.3","1.2.3a","1.23.4","1.23.94","1.23.4a","1.23.94a","2.00.00", "2.10.00"};
        // Each value is the expected result for the string at the same index, so both arrays must
        // stay the same length. "1.23" and "1.2.3" both expect 19070976, so they compare as equal
        // versions. "1.2a" (18874465) ranks above "1.2" (18874368).
        int[]    versionIntTest =    { 16777216, 18874368, 18874465, 19070976, 19071073, 19070976, 19071073, 19072000, 19095040, 19072097, 19095137, 33554432, 34209792 };
        for( int i = 0 ; i < versionStringTest.length ; i ++ ) {
            String str = versionStringTest[i];
            int toInt = versionIntTest[i];
            int lresult = (int)SlidersLogicLib.toL6VersionInt(str);
            if( lresult != toInt ) {
                System.out.println(String.format("Improper parse for %s, expected %d, result was %d",str,toInt,lresult ));
            }
        }

    }

    @Override
    /**
     * Support for default Java comparison
     */
    public int compareTo(FirmwareUpdate rhs) {
        if( rhs != null ) {
            // Subtracts this version from rhs, so newer versions sort first. For example,
            // "2.10.00" (34209792) comes before "2.00.00" (33554432). Both version ints are
            // recomputed on every comparison.
            return rhs.getVersionAsInt() - getVersionAsInt();
        }
        // A null rhs returns 1, so this update ranks after it.
        return 1;
    }
}
