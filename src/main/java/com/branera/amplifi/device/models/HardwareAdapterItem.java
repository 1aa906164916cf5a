/*
 * Shared type for bank and tone entries; getType tells them apart.
 */
package com.branera.amplifi.device.models;

public interface HardwareAdapterItem {
    enum Type{
        TONE_TYPE,
        BANK_TYPE
    }
    Type getType();
}
