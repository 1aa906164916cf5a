/*
 * Holds one snapshot of a tone's metadata, filled by SaveInfoLoader from the editor buffer. It is
 * built once through the constructor, and since it has only getters and no setters its values stay
 * as constructed.
 */
package com.branera.amplifi.loaders;

public class SaveLoaderResult {

    private String metaName;
    private String metaAuthor;
    /**
     * Stored exactly as the editor buffer's getMetaModifieddateMilis returned it, with no
     * conversion here.
     */
    private long metaModifieddateMilis;
    /**
     * Rating as a float taken straight from the buffer, with no range check applied here.
     */
    private float metaRating;
    private String metaBand;
    private String metaSong;
    private String metaGuitarist;
    private String metaStyle;
    private String metaSubstyle;
    private String metaPtype;
    private String metaInstrument;
    private String metaPickuptype;
    private String metaPickupconfig;
    private String metaComments;

    /**
     * Arguments are positional and most of them are Strings, so swapping two neighbours, such as
     * metaStyle and metaSubstyle, still compiles; the order must match SaveInfoLoader's call.
     */
    public SaveLoaderResult(
        String metaName,
        String metaAuthor,
        long metaModifieddateMilis,
        float metaRating,
        String metaBand,
        String metaSong,
        String metaGuitarist,
        String metaStyle,
        String metaSubstyle,
        String metaPtype,
        String metaInstrument,
        String metaPickuptype,
        String metaPickupconfig,
        String metaComments
        ){
        this.metaName = metaName;
        this.metaAuthor = metaAuthor;
        this.metaModifieddateMilis = metaModifieddateMilis;
        this.metaRating = metaRating;
        this.metaBand = metaBand;
        this.metaSong =  metaSong;
        this.metaGuitarist = metaGuitarist;
        this.metaStyle = metaStyle;
        this.metaSubstyle = metaSubstyle;
        this.metaPtype = metaPtype;
        this.metaInstrument = metaInstrument;
        this.metaPickuptype = metaPickuptype;
        this.metaPickupconfig = metaPickupconfig;
        this.metaComments = metaComments;        
    }

    public String getMetaName() {
        return metaName;
    }

    public String getMetaAuthor() {
        return metaAuthor;
    }

    public long getMetaModifieddateMilis() {
        return metaModifieddateMilis;
    }

    public float getMetaRating() {
        return metaRating;
    }

    public String getMetaBand() {
        return metaBand;
    }

    public String getMetaSong() {
        return metaSong;
    }

    public String getMetaGuitarist() {
        return metaGuitarist;
    }

    public String getMetaStyle() {
        return metaStyle;
    }

    public String getMetaSubstyle() {
        return metaSubstyle;
    }

    public String getMetaPtype() {
        return metaPtype;
    }

    public String getMetaInstrument() {
        return metaInstrument;
    }

    public String getMetaPickuptype() {
        return metaPickuptype;
    }

    public String getMetaPickupconfig() {
        return metaPickupconfig;
    }

    public String getMetaComments() {
        return metaComments;
    }

}
