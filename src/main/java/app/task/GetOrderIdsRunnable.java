/*
 * Fetches a CatalogList for one user by sending a StatusText request with the stored user id
 * through a new OrderFlow. It then calls onSuccess with the reply, or onError with the flow's code
 * when the reply is null.
 */
package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.CatalogList;
import travel.protocol.StatusText;

/** @class GetOrderIdsRunnable
 @brief
 The class representing a thread for getting order ids.
 */
public abstract class GetOrderIdsRunnable implements Runnable {

    public abstract void onSuccess(CatalogList result);
    public abstract void onError(int errorCode);

    private final String userId;
    public final String name = "GetOrderIdsRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetOrderIdsRunnable(String userId, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.userId = userId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        CatalogList result;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        StatusText query = new StatusText();

        // The user id goes out as given; unlike in AddOrderRunnable, null is not replaced with an
        // empty string.
        query.userId = userId;

        result = (CatalogList)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
