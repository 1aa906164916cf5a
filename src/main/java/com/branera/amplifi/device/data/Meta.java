/*
 * Holds the descriptive metadata of one preset, with plain getters and setters and no checks.
 * Preset keeps one and forwards its accessors to it. The Gson built by JSONParser sets no naming
 * policy, so these field names are the JSON keys it reads. hashCode mixes every field, so two
 * objects with the same contents hash alike.
 */
package com.branera.amplifi.device.data;

/**
 * This class represents amplifi presets metadata object model
 */
public class Meta {
    /**
     * Tone id, 0 until set; Preset reads it through getMetaToneId and sets it through setMetaId.
     */
    private int tnid = 0;
    private String name;
    private String band;
    private String guitarist;
    private String style;
    private String song;
    private int rating = 0;
    private String comments;
    private String instrument;
    private String pickupconfig;
    private String pickuptype;
    private String ptyp;
    private String substyle;
    private String author;
    /**
     * Preset.getMetaModifieddateMilis multiplies this by 1000, so a stored 1500 is reported as
     * 1500000 milliseconds.
     */
    private long modifieddate;

    public void setTnid(int tnid) {
        this.tnid = tnid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public void setGuitarist(String guitarist) {
        this.guitarist = guitarist;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public void setPickupconfig(String pickupconfig) {
        this.pickupconfig = pickupconfig;
    }

    public void setPickuptype(String pickuptype) {
        this.pickuptype = pickuptype;
    }

    public void setPtyp(String ptyp) {
        this.ptyp = ptyp;
    }

    public void setSubstyle(String substyle) {
        this.substyle = substyle;
    }

    public String getName() {
        return name;
    }

    public int getTnid() {
        return tnid;
    }

    public String getBand() {
        return band;
    }

    public String getAuthor() {
        return author;
    }

    public int getRating() {
        return rating;
    }

    public long getModifieddate() {
        return modifieddate;
    }

    public void setModifieddate(long modifieddate) {
        this.modifieddate = modifieddate;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    public String getGuitarist() {
        return guitarist;
    }

    public String getStyle() {
        return style;
    }


    public String getComments() {
        return comments;
    }

    public String getInstrument() {
        return instrument;
    }

    public String getPickupconfig() {
        return pickupconfig;
    }

    public String getPickuptype() {
        return pickuptype;
    }

    public String getPtyp() {
        return ptyp;
    }

    public String getSubstyle() {
        return substyle;
    }


    public String getSong() {
        return song;
    }


    /**
     * Starts from author and, for each further field in alphabetical order, multiplies the running
     * value by 31 and adds that field's hash, with null strings counting as 0. Reordering these
     * lines changes the hash values but not whether two objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = author != null ? author.hashCode() : 0;
        result = 31 * result + (band != null ? band.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + (guitarist != null ? guitarist.hashCode() : 0);
        result = 31 * result + (instrument != null ? instrument.hashCode() : 0);
        // A long is folded to an int by xoring its high and low 32-bit halves: 1500 has a zero
        // high half, so it adds 1500.
        result = 31 * result + (int) (modifieddate ^ (modifieddate >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (pickupconfig != null ? pickupconfig.hashCode() : 0);
        result = 31 * result + (pickuptype != null ? pickuptype.hashCode() : 0);
        result = 31 * result + (ptyp != null ? ptyp.hashCode() : 0);
        result = 31 * result + rating;
        result = 31 * result + (song != null ? song.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        result = 31 * result + (substyle != null ? substyle.hashCode() : 0);
        result = 31 * result + tnid;
        return result;
    }
}
