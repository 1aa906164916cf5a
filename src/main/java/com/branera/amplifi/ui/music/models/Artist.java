package com.branera.amplifi.ui.music.models;

/**
 * An artist row of the media library.
 */
public class Artist {
    private int id;
    private String name;

    public Artist(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
