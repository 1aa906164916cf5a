/*
 * Passes the main-thread bus to BaseEdlibNotificationManager and adds nothing else.
 */
package com.branera.amplifi.device;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.helpers.MainThreadBus;

@Singleton
public class EdlibNotificationManager extends BaseEdlibNotificationManager{

    @Inject
    public EdlibNotificationManager(MainThreadBus bus){
        super(bus);
    }

}
