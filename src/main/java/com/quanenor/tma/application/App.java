package com.quanenor.tma.application;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.core.content.res.ResourcesCompat;

import app.core.Coordinate;

import com.quanenor.tma.R;

/**
 * The application: one instance, reachable from everywhere through getInstance().
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    // Prices, distances and route limits (MapUtils), from res/values/settings.xml
    private Coordinate currentLocation;

    public static class Settings {
        public boolean requiresRegion;
    }

    public double getDefaultScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.default_scale);
    }

    public double getDisplayScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.display_scale);
    }

    public double getAltScale() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.alt_scale);
    }

    public double getConversionRate() {
        return ResourcesCompat.getFloat(getResources(), R.dimen.conversion_rate);
    }

    public boolean isMetric() {
        return getResources().getBoolean(R.bool.metric);
    }

    public Coordinate getCurrentLocation() {
        return currentLocation;
    }

    public int getMaxStart() {
        return getResources().getInteger(R.integer.max_start);
    }

    public int getMinDistance() {
        return getResources().getInteger(R.integer.min_distance);
    }

    public int getMaxDistance() {
        return getResources().getInteger(R.integer.max_distance);
    }

    public Settings getSettings() {
        Settings settings = new Settings();
        settings.requiresRegion = getResources().getBoolean(R.bool.requires_region);
        return settings;
    }

    // HTTP server (ApiClient, config and settings loaders): the "api_address" preference, else res/values
    public String getApiSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("api_address", getString(R.string.api_address));
    }
}
