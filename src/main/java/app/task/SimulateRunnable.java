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

    private final Booking booking;
    private String serviceType;
    private String serviceDetails;
    private String channel;
    /**
     * These defaults matter only for the short constructor: order type 1, taxi id 0, empty PriceItem,
     * priority 0, version 1.
     */
    private int orderType = 1;
    private int taxiId = 0;
    private PriceItem discount = new PriceItem();
    private int priority = 0;
    private int version = 1;
    public final String name = "SimulateRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public SimulateRunnable(Booking booking, int orderType, int taxiId, PriceItem discount, String serviceType, String serviceDetails,
        String channel, int priority, int version, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.booking = booking;
        this.orderType = orderType;
        this.taxiId = taxiId;
        this.discount = discount;
        this.serviceType = serviceType;
        this.serviceDetails = serviceDetails;
        this.channel = channel;
        this.priority = priority;
        this.version = version;
        this.config = config;
        this.callback = callback;
    }

    /**
     * Service details and channel stay null here; run sends them as empty strings.
     */
    public SimulateRunnable(Booking booking, OrderFlow.OrderFlowListener callback, OrderFlowConfig config,
        String serviceType)
    {
        this.booking = booking;
        this.config = config;
        this.callback = callback;
        this.serviceType = serviceType;
    }

    @Override
    public void run() {

        OrderFlow orderFlow = new OrderFlow(config, callback);
        FlightSearchRequest query = new FlightSearchRequest();

        query.catalogItem = this.booking;
        query.orderType = orderType;
        query.taxiId = taxiId;
        query.options = discount;

        // Null or empty text goes out as an empty string, never null.
        query.serviceType = TextUtils.isEmpty(serviceType) ? "" : serviceType;
        query.serviceDetails = TextUtils.isEmpty(serviceDetails) ? "" : serviceDetails;
        query.channel = TextUtils.isEmpty(channel) ? "" : channel;

        query.priority = priority;
        query.version = version;

        // flags is read from the same PriceItem sent as options, so the two always match.
        query.flags = discount.kind;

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
