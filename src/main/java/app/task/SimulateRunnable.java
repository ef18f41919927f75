package app.task;

import android.text.TextUtils;

import app.billing.Booking;
import app.billing.PriceItem;
import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.FlightSearchRequest;
import travel.protocol.SimulateReplay;

/** @class SimulateRunnable
 @brief
 The class representing a thread for running a simulation request.
 */
public abstract class SimulateRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback: onSuccess with the replay, or onError when execute
     * returns null.
     */
    public abstract void onSuccess(SimulateReplay result);
    public abstract void onError(int errorCode);

    private final Booking session;
    private String address;
    private String comment;
    private String extra;
    /**
     * These defaults matter only for the short constructor: interval 1, delay 0, empty PriceItem,
     * count 0, limit 1.
     */
    private int interval = 1;
    private int delay = 0;
    private PriceItem state = new PriceItem();
    private int count = 0;
    private int limit = 1;
    public final String name = "SimulateRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public SimulateRunnable(Booking session, int interval, int delay, PriceItem state, String address, String comment,
        String extra, int count, int limit, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.session = session;
        this.interval = interval;
        this.delay = delay;
        this.state = state;
        this.address = address;
        this.comment = comment;
        this.extra = extra;
        this.count = count;
        this.limit = limit;
        this.config = config;
        this.callback = callback;
    }

    /**
     * Comment and extra stay null here; run sends them as empty strings.
     */
    public SimulateRunnable(Booking session, OrderFlow.OrderFlowListener callback, OrderFlowConfig config,
        String address)
    {
        this.session = session;
        this.config = config;
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {

        OrderFlow orderFlow = new OrderFlow(config, callback);
        FlightSearchRequest query = new FlightSearchRequest();

        query.catalogItem = this.session;
        query.adults = interval;
        query.children = delay;
        query.options = state;

        // Null or empty text goes out as an empty string, never null.
        query.origin = TextUtils.isEmpty(address) ? "" : address;
        query.destination = TextUtils.isEmpty(comment) ? "" : comment;
        query.travelDate = TextUtils.isEmpty(extra) ? "" : extra;

        query.maxStops = count;
        query.pageNumber = limit;

        // sortOrder is read from the same PriceItem sent as options, so the two always match.
        query.sortOrder = state.kind;

        // Blocks the running thread; a null result means failure, and the code comes from this
        // run's flow.
        SimulateReplay result = (SimulateReplay)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
