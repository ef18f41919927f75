// Stand-in for the analytics tracker: keeps the screen views it is sent, sends nothing.
package analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {
    private String screenName;
    private final List<String> screens = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Records a hit for the current screen. */
    public void send(Map<String, String> hit) {
        screens.add(screenName);
    }

    /** The screen names of the hits sent so far, oldest first. */
    public List<String> getScreens() {
        return screens;
    }
}
