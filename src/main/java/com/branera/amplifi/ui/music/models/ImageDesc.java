/*
 * Key pairing an image path with a target width, usable in hash-based caches. Equality requires
 * the same runtime class, an equal path and an equal width.
 */
package com.branera.amplifi.ui.music.models;

public class ImageDesc {
    private String path;
    private int width;

    public ImageDesc(String coverPath, int width) {
        path = coverPath;
        this.width = width;
    }

    @Override
    public int hashCode() {
        // The path must be non-null, because both hashCode and equals dereference it.
        return path.hashCode() + width;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if((obj != null) && obj.getClass().equals(getClass())) {
            final ImageDesc that = (ImageDesc) obj;
            if(this.path.equals(that.path) && this.width == that.width) {
                result = true;
            }
        }
        return result;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }
}
