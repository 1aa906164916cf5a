/*
 * Holds the query parameter names the server expects. CloudApiManager.getMyTones uses favorites,
 * midi_id, compatible and records as keys of the map it sends. Line6API's annotations spell
 * several of the same names as literals, so changing a value here does not change them.
 */
package com.branera.amplifi.cloud.network;

public class ServerDictionaryKeys {
    public static final String kKey_type = "type";
    public static final String kKey_ManualSearch = "search";
    public static final String kKey_artist = "artist";
    public static final String kKey_song = "song";
    public static final String kKey_genre = "genre";
    public static final String kKey_MIDIID = "midi_id";
    public static final String kKey_toneID = "tone_id";
    public static final String kKey_favorites = "favorites";
    public static final String kKey_records = "records";
    public static final String kKey_revisionsID = "revisions_id";
    public static final String kKey_SearchedSongID = "searched_song_id";
    public static final String kKey_GetAllCompatiblePresets = "compatible";
    public static final String kKey_source = "source";
}
