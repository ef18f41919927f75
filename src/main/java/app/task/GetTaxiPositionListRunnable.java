package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.AckMessage;
import travel.protocol.FareCategories;

/** @class GetTaxiPositionListRunnable
 @brief
 The class representing a thread for getting the taxi position list.
 */
public abstract class GetTaxiPositionListRunnable implements Runnable {

    /**
     * Protected, so subclasses may read or replace them before run.
     */
    protected OrderFlowConfig config;
    protected OrderFlow.OrderFlowListener callback;
    public final String name = "GetTaxiPositionListRunnable";

    /**
     * Each run ends in exactly one callback: onSuccess, or onError when execute returns null.
     */
    public abstract void onSuccess(FareCategories result);
    public abstract void onError(int errorCode);

    public GetTaxiPositionListRunnable(OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        FareCategories result;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        // The query is sent with no fields set.
        AckMessage query = new AckMessage();

        result = (FareCategories)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
