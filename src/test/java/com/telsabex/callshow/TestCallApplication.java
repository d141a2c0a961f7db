/*
 * Replaces the application class in tests. Before the app's own onCreate it resets the local theme
 * server's data and clears EventBus's default instance by reflection, so each app starts on fresh
 * data and a new bus.
 */
package com.telsabex.callshow;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/**
 * Robolectric runs every test with this in place of CallApplication (its "Test" name): before the
 * app starts, the stand-in server is up for all that the app fetches, with the data of themes.json
 * again, and the event bus is a new one, so screens left over from an earlier test hear nothing.
 */
public class TestCallApplication extends CallApplication {

    @Override
    public void onCreate() {
        try {
            // Runs before super.onCreate so anything the app fetches while starting sees the reset
            // data.
            TestSupport.server().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
    }
}
