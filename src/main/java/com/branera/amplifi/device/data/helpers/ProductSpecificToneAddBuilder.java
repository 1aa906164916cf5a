/*
 * Concrete ToneAddBuilder with no added behavior, so the abstract builder can be instantiated.
 */
package com.branera.amplifi.device.data.helpers;

public class ProductSpecificToneAddBuilder extends ToneAddBuilder {

    public ProductSpecificToneAddBuilder() {
        super();
    }
}
