/*
 * Concrete ToneUpdateBuilder with no added behavior, so the abstract builder can be instantiated.
 */
package com.branera.amplifi.device.data.helpers;

public class ProductSpecificToneUpdateBuilder extends ToneUpdateBuilder {
}
