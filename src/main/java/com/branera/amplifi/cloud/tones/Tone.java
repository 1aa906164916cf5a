/*
 * Models one tone record from the cloud, with nearly every attribute kept as a string and
 * converted only when a getter reads it. Numeric getters parse on each call, and flag getters
 * compare against the exact string "1". Equality and hashing both go through the parsed id, so two
 * records with the same id count as the same tone in sets and maps. Setters overwrite the string
 * fields directly, and the favorite and rating mutators let the client change local state.
 */
package com.branera.amplifi.cloud.tones;

import java.util.List;

public class Tone {
    /**
     * This hardware name and the next are the only two values for which isHDTone returns true.
     */
    private static final String FIREHAWK_HARDWARE = "Firehawk FX";
    private static final String FIREHAWK_1500 = "Firehawk 1500";
    private List tones;
    private String users_feeling;
    private String searched_song_id;
    private String users_rating;
    private String band;
    private String amp;
    private String pickup_pos;
    private String match;
    private String recommended;
    private String downloads;
    private String name;
    private String song;
    private String sub_style;
    private String revisions_id;
    private String comments;
    private String favorite;
    private String users_id;
    private String rank;
    private String pickup;
    private String rating;
    private String id;
    private String style;
    private String featured;
    private String posted;
    private String midi_id;
    private String author;
    private String link_source;
    private String tone_url;
    private String hardware;
    private String status;
    private String link_id;
    private String guitarist;


    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * A null or empty rating gives 0. Otherwise the string is parsed, so "4.5" gives 4.5f and a
     * non-numeric string throws NumberFormatException.
     */
    public float getRating() {
        return rating != null && !rating.equals("") ? Float.valueOf(rating) : 0;
    }

    /**
     * Uses the same presence test that getUserRating applies before parsing, so a true result
     * means getUserRating parses the stored string instead of defaulting to 0.
     */
    public boolean hasUserRating() {
        return users_rating != null && !users_rating.equals("");
    }

    /**
     * Same rule as getRating: null or empty gives 0, "3" gives 3.0f, and a non-numeric string
     * throws.
     */
    public float getUserRating() {
        return users_rating != null && !users_rating.equals("") ? Float.valueOf(users_rating) : 0;
    }

    /**
     * Writes the same field as setUsers_rating below.
     */
    public void setUsersRating(String users_rating) {
        this.users_rating = users_rating;
    }

    /**
     * Parses id on every call, so a null or non-numeric id throws NumberFormatException. Because
     * equals and hashCode depend on this method, id must be set before a Tone is compared or
     * placed in a hash-based collection.
     */
    public Long getId() {
        return Long.parseLong(id);
    }

    /**
     * Only the exact string "1" counts as favorite; "0", null and "true" all read as false.
     */
    public boolean isFavorite() {
        return "1".equals(favorite);
    }

    /**
     * Writes the value that isFavorite reads as false.
     */
    public void unsetFavorite() {
        favorite = "0";
    }

    /**
     * Writes the exact value that isFavorite tests for.
     */
    public void setFavorite() {
        favorite = "1";
    }


    /**
     * Follows the same rule as isFavorite: only "1" is true.
     */
    public boolean isRecommended() {
        return "1".equals(recommended);
    }


    /**
     * Integer.valueOf throws NumberFormatException when revisions_id is null or not a number.
     */
    public Integer getRevisionId() {
        return Integer.valueOf(revisions_id);
    }


    public String getSong() {
        return song;
    }

    public String getSearched_song_id() {
        return searched_song_id;
    }

    /**
     * Compares by parsed id only, so two Tones with id "42" are equal even when every other field
     * differs. A null or non-Tone argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Tone) {
            final Tone tone = (Tone) obj;
            return getId().equals(tone.getId());
        }
        return false;
    }

    /**
     * Hashes the same parsed id that equals compares, which keeps equal tones in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getStyle() {
        return style;
    }

    public String getSubStyle() {
        return sub_style;
    }

    public String getComments() {
        return comments;
    }

    public String getBand() {
        return band;
    }

    public String getGuitarist() {
        return guitarist;
    }

    /**
     * Any status other than exactly "private", including null, counts as public.
     */
    public boolean isPublic() {
        return !"private".equals(status);
    }

    /**
     * Either of the two hardware names gives true. The comparison is case-sensitive, and a null
     * hardware gives false.
     */
    public boolean isHDTone() {
        return FIREHAWK_HARDWARE.equals(hardware) || FIREHAWK_1500.equals(hardware);
    }

    public void setUsers_rating(String users_rating) {
        this.users_rating = users_rating;
    }

    public void setSearched_song_id(String searched_song_id) {
        this.searched_song_id = searched_song_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setAmp(String amp) {
        this.amp = amp;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public void setPosted(String posted) {
        this.posted = posted;
    }

    public void setMidi_id(String midi_id) {
        this.midi_id = midi_id;
    }

    public void setUsers_id(String users_id) {
        this.users_id = users_id;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setTone_url(String tone_url) {
        this.tone_url = tone_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setGuitarist(String guitarist) {
        this.guitarist = guitarist;
    }

    public void setPickup_pos(String pickup_pos) {
        this.pickup_pos = pickup_pos;
    }

    public void setUsers_feeling(String users_feeling) {
        this.users_feeling = users_feeling;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevisions_id(String revisions_id) {
        this.revisions_id = revisions_id;
    }

    public void setLink_source(String link_source) {
        this.link_source = link_source;
    }

    public void setTones(List tones) {
        this.tones = tones;
    }

    public void setSub_style(String sub_style) {
        this.sub_style = sub_style;
    }

    /**
     * Stores the raw string. The no-argument setFavorite and unsetFavorite write "1" and "0"
     * instead.
     */
    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
