// Stand-in for the Mapbox Maps SDK's map style: nothing is drawn; it keeps the images it is given.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class Style {
    private final Map<String, Bitmap> images = new HashMap<>();

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    Style() {
    }

    /**
     * The sdf flag is ignored; Mapbox makes such images tintable.
     */
    public void addImage(String name, Bitmap image, boolean sdf) {
        images.put(name, image);
    }
}
