/*
 * Tells Guice which concrete classes to supply wherever a DeviceConnectionManager or AssetManager
 * is injected, so the injector built in MainApplication hands out the Amplifi implementations.
 */
package com.branera.amplifi;

import com.google.inject.AbstractModule;
import com.branera.amplifi.device.AmplifiAssetManager;
import com.branera.amplifi.device.AmplifiDeviceConnectionManager;
import com.branera.amplifi.device.AssetManager;
import com.branera.amplifi.device.DeviceConnectionManager;

/**
 * Guice modules initializer.
 */
public class AppGuiceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(DeviceConnectionManager.class).to(AmplifiDeviceConnectionManager.class);
        bind(AssetManager.class).to(AmplifiAssetManager.class);
    }
}
