/*
 * Wraps a preset's Meta together with its device and device-version numbers, and flattens the
 * metadata through getMeta accessors that forward to Meta. Each accessor dereferences meta
 * directly, so a Preset read from JSON without a meta object throws NullPointerException on the
 * first call.
 */
package com.branera.amplifi.device.data;

/**
 * This class represents amplifi preset JSON data.
 * Methods in this class are used mainly to retrieve preset information like its name, id, ..
 */
@SuppressWarnings("unused")
public class Preset {
    private Meta meta;
    private int device;
    private int device_version;

    /**
     * transient keeps the flag out of Gson reading and writing.
     */
    private transient boolean presetDirty = false;

    public int getMetaToneId() {
        return getMeta().getTnid();
    }

    /**
     * Sets the same tnid that getMetaToneId reads.
     */
    public void setMetaId(int toneId) {
        getMeta().setTnid(toneId);
    }

    public String getMetaName() {
        return getMeta().getName();
    }

    public void setMetaName(String toneName) {
        getMeta().setName(toneName);
    }

    public String getMetaSong() {
        return getMeta().getSong();
    }

    public String getMetaStyle() {
        return getMeta().getStyle();
    }

    public String getMetaSubstyle() {
        return getMeta().getSubstyle();
    }

    public String getMetaComments() {
        return getMeta().getComments();
    }

    public String getMetaBand() {
        return getMeta().getBand();
    }

    public String getMetaGuitarist() {
        return getMeta().getGuitarist();
    }

    public String getMetaAuthor() {
        return getMeta().getAuthor();
    }

    public int getDevice() {
        return device;
    }

    public int getDevice_version() {
        return device_version;
    }

    private Meta getMeta() {
        return meta;
    }

    /**
     * The int rating is widened to float without scaling.
     */
    public float getMetaRating() {
        return getMeta().getRating();
    }

    /**
     * Scales the stored value by 1000 in long arithmetic, so 1500 returns 1500000.
     */
    public long getMetaModifieddateMilis() {
        return getMeta().getModifieddate()*1000;
    }

    public String getMetaPtyp() {
        return getMeta().getPtyp();
    }

    public String getMetaInstrument() {
        return getMeta().getInstrument();
    }

    public String getMetaPickuptype() {
        return getMeta().getPickuptype();
    }

    public String getMetaPickupconfig() {
        return getMeta().getPickupconfig();
    }

}
