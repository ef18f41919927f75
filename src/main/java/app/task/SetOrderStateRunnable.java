package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import app.billing.Status;
import travel.protocol.ClockSync;
import travel.protocol.SetOrderStateResult;

/** @class SetOrderStateRunnable
 @brief
 The class representing a thread for setting order state.
 */
public abstract class SetOrderStateRunnable implements Runnable {

    /**
     * onSuccess runs only for a non-null result.
     */
    public abstract void onSuccess(SetOrderStateResult result);

    /**
     * Failures are dropped unless a subclass overrides this.
     */
    public void onError(int errorCode) {

        // ignored by default; subclasses may override
    }

    /**
     * Protected and read only when run starts, so a subclass may change them first.
     */
    protected long orderId;
    protected Status state;
    public final String name = "SetOrderStateRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public SetOrderStateRunnable(long orderId, Status state, OrderFlow.OrderFlowListener callback,
        OrderFlowConfig config)
    {
        this.state = state;
        this.orderId = orderId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        SetOrderStateResult result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        ClockSync query = new ClockSync();

        // Id and state go out unchanged; a null state is not replaced.
        query.orderId = orderId;
        query.state = state;

        result = (SetOrderStateResult)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
