// Stand-in for the analytics screen-view hit builder.
package analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}
