/*
 * Supplies the base editor buffer with its collaborators and with the asset files for this
 * product. One notification manager receives notifications, tuner updates and status changes.
 */
package com.branera.amplifi.device;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class EditorBuffer extends BaseEditorBuffer{

    /**
     * The same EdlibNotificationManager instance fills all three listener roles; the context,
     * asset manager and DeviceUpdateManager go to the base class.
     */
    @Inject
    public EditorBuffer(Context context, AssetManager assetsManager, DeviceUpdateManager deviceUpdateManager, EdlibNotificationManager edlibNotificationManager){
        super(context,assetsManager,deviceUpdateManager);
        setNotificationListener(edlibNotificationManager);
        setTunerListener(edlibNotificationManager);
        setStatusChangeListener(edlibNotificationManager);
    }

    /**
     * Builds a new list on each call: eight model files, one default preset and four symbol
     * tables.
     */
    @Override
    protected ArrayList<String> getProductSpecificResources() {
        ArrayList<String> productSpecificResources = new ArrayList<String>();
        productSpecificResources.add("amps.models");
        productSpecificResources.add("cabs.models");
        productSpecificResources.add("delay.models");
        productSpecificResources.add("fixed.models");
        productSpecificResources.add("mod.models");
        productSpecificResources.add("reverbs.models");
        productSpecificResources.add("stomps.models");
        productSpecificResources.add("wahs.models");
        productSpecificResources.add("default_preset.json");
        productSpecificResources.add("defaultSymbolTable.bin");
        productSpecificResources.add("defaultSymbolTable_FX100.bin");
        productSpecificResources.add("defaultSymbolTable_TT.bin");
        productSpecificResources.add("defaultSymbolTable_Dio.bin");
        return productSpecificResources;
    }
}
