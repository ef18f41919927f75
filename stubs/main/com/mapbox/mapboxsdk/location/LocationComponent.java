// Stand-in for the Mapbox Maps SDK's location component (the device's position on the map): it keeps its options
// and state and draws nothing.
package com.mapbox.mapboxsdk.location;

import android.Manifest;
import android.content.pm.PackageManager;

public class LocationComponent {
    private LocationComponentActivationOptions activationOptions;
    private boolean enabled;
    private int renderMode;

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activationOptions = options;
    }

    /** Enables the component; like the map's, it needs a location permission. */
    public void setLocationComponentEnabled(boolean enabled) {
        // Enabling needs activateLocationComponent first; Mapbox throws
        // LocationComponentNotInitializedException otherwise, and this stub has no such check.
        if (enabled && activationOptions.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && activationOptions.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("No location permission");
        this.enabled = enabled;
    }

    public void setRenderMode(int renderMode) {
        // Kept only; Mapbox redraws the puck in this mode.
        this.renderMode = renderMode;
    }
}
