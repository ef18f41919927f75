// Stand-in for the Mapbox annotation plugin's SymbolManager: keeps the symbols on one map's style.
package annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;

import java.util.ArrayList;
import java.util.List;

public class SymbolManager {
    private final List<Symbol> symbols = new ArrayList<>();
    private Boolean iconAllowOverlap = false;

    /**
     * Ignores its arguments and draws nothing; Mapbox adds a symbol layer to the style.
     */
    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style, String belowLayerId, GeoJsonOptions options) {
    }

    public void setIconAllowOverlap(Boolean iconAllowOverlap) {
        this.iconAllowOverlap = iconAllowOverlap;
    }

    public Symbol create(SymbolOptions options) {
        Symbol symbol = new Symbol(options);
        symbols.add(symbol);
        return symbol;
    }

    /** A symbol's changes are kept in the symbol itself. */
    public void update(Symbol symbol) {
    }
}
