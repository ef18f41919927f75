package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.BookingList;
import travel.protocol.Notice;

/** @class GetOrdersRunnable
 @brief
 The class representing a thread for getting orders.
 */
public abstract class GetOrdersRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback: onSuccess with the list, or onError when execute
     * returns null.
     */
    public abstract void onSuccess(BookingList result);
    public abstract void onError(int errorCode);

    private final String orderId;
    public final String name = "GetOrdersRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetOrdersRunnable(String orderId, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.orderId = orderId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        BookingList result = null;

        // A new flow per run keeps the error code tied to this request.
        OrderFlow orderFlow = new OrderFlow(config, callback);

        Notice query = new Notice();

        // The id is sent as given; null is not replaced.
        query.message = orderId;

        result = (BookingList)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
