/*
 * Packs the two coordinates into a GeoStamp and runs one blocking OrderFlow exchange on a
 * background thread with App's connection config. On failure it logs OrderFlow's error code. Both
 * listener callbacks do nothing, so only the return value and the error code carry the outcome.
 */
package gps;

import android.os.AsyncTask;
import android.util.Log;

import com.quanenor.tma.application.App;

import flow.OrderFlow;
import travel.protocol.GeoStamp;
import travel.protocol.RouteDetail;

/**
 * Sends one position of the device to the order server (GeoStamp). The server's RouteDetail reply is
 * only logged.
 */
public class SendLocationTask extends AsyncTask<Void, Void, RouteDetail> implements OrderFlow.OrderFlowListener {
    private final double latitude;
    private final double longitude;

    public SendLocationTask(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected RouteDetail doInBackground(Void... params) {
        GeoStamp stamp = new GeoStamp();
        stamp.latitude = latitude;
        stamp.longitude = longitude;
        OrderFlow orderFlow = new OrderFlow(App.getInstance().getConnection(), this);
        // null casts without error, so a failed exchange reaches the log below.
        RouteDetail result = (RouteDetail) orderFlow.execute(stamp);
        if (result == null)
            Log.e("SendLocationTask", "error " + orderFlow.getErrorCode());
        return result;
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onRequestCompleted() {
    }
}
