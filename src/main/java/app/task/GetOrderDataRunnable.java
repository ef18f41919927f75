package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.SingleItemResult;
import travel.protocol.TimeRequest;

/** @class GetOrderDataRunnable
 @brief
 The class representing a thread for getting order data.
 */
public abstract class GetOrderDataRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback: onSuccess with the item, or onError when execute
     * returns null.
     */
    public abstract void onSuccess(SingleItemResult result);
    public abstract void onError(int errorCode);

    private long orderId;
    public final String name = "GetOrderDataRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetOrderDataRunnable(long orderId, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.orderId = orderId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        SingleItemResult result;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        TimeRequest query = new TimeRequest();

        // The long id goes out unchanged.
        query.orderId = orderId;

        result = (SingleItemResult)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            // A null result is the only failure path; the code comes from this run's flow.
            onError(orderFlow.getErrorCode());
        }
    }
}
