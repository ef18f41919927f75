/*
 * Requests the details of one order by id through a new OrderFlow and hands a non-null
 * BookingDetails reply to onSuccess. onError has an empty default body, so unless a subclass
 * overrides it, a failed request produces no visible callback.
 */
package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.BookingDetails;
import travel.protocol.ServerClock;

/** @class GetOrderStatusRunnable
 @brief
 The class representing a thread for getting order status.
 */
public abstract class GetOrderStatusRunnable implements Runnable {

    public abstract void onSuccess(BookingDetails result);

    public void onError(int errorCode) {

        // ignored by default; subclasses may override
    }

    protected long orderId;
    public final String name = "GetOrderStatusRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetOrderStatusRunnable(long orderId, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.orderId = orderId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        BookingDetails result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        ServerClock query = new ServerClock();

        // The order id goes out unchanged.
        query.orderId = orderId;

        result = (BookingDetails)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            // The code read here is the one recorded for this request, since the flow was created
            // at the start of this run.
            onError(orderFlow.getErrorCode());
        }
    }
}
