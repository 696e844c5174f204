package com.zalmemex.kriti.wgsdi;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's LocationManager as Android gives it to this app, which targets API 30: from API 31 on,
 * Android refuses GpsStatus listeners only to apps that target 31 or later, while Robolectric's
 * shadow refuses them to all. Registered in robolectric.properties.
 */
@Implements(LocationManager.class)
public class TargetSdk30LocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }
}
