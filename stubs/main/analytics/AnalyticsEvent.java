// Stand-in for the analytics screen-view hit builder (obfuscated as c0.d_2).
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
