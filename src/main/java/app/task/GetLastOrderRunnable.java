package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import app.billing.Booking;
import travel.protocol.ProfileInfo;
import travel.protocol.TimestampedStatus;

/** @class GetLastOrderRunnable
 @brief
 The class representing a thread for getting the last order.
 */
public abstract class GetLastOrderRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback: onSuccess with the status, or onError when execute
     * returns null.
     */
    public abstract void onSuccess(TimestampedStatus result);
    public abstract void onError(int errorCode);

    protected Booking booking;
    public final String name = "GetLastOrderRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetLastOrderRunnable(Booking booking, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.booking = booking;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        TimestampedStatus result = null;

        // Created per run, so getErrorCode reflects only this request.
        OrderFlow orderFlow = new OrderFlow(config, callback);

        ProfileInfo query = new ProfileInfo();

        // booking is protected and read only when run starts, so a subclass may replace it first.
        query.profile = booking;

        result = (TimestampedStatus)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
