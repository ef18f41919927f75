// Stand-in for the Mapbox Maps SDK's map style: nothing is drawn, so it holds nothing.
package com.mapbox.mapboxsdk.maps;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    Style() {
    }
}
