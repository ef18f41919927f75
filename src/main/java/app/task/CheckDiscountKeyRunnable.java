/*
 * Sends one discount-key check through a new OrderFlow built from the stored config and listener,
 * then reports the outcome through the subclass callbacks. The constructor only stores its
 * arguments and run does the work. Each run ends in one callback on the thread that ran it.
 */
package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.CheckDiscountKeyRequest;
import travel.protocol.TicketInfo;

/** @class CheckDiscountKeyRunnable
 @brief
 The class representing a thread for checking a discount key.
 */
public abstract class CheckDiscountKeyRunnable implements Runnable {

    public abstract void onSuccess(TicketInfo result);
    public abstract void onError(int errorCode);

    protected String discountKey;
    protected String accountId;
    public final String name = "CheckDiscountKeyRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public CheckDiscountKeyRunnable(String discountKey, String accountId, OrderFlow.OrderFlowListener callback,
        OrderFlowConfig config)
    {
        this.discountKey = discountKey;
        this.accountId = accountId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        TicketInfo result = null;

        // Because the flow is created per run, the error code it reports belongs to this request
        // alone.
        OrderFlow orderFlow = new OrderFlow(config, callback);

        CheckDiscountKeyRequest query = new CheckDiscountKeyRequest();

        // Key and account id are passed through unchanged; null is not replaced.
        query.key = discountKey;
        query.accountId = accountId;

        result = (TicketInfo)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            // A null result from execute counts as failure, and the code comes from the same flow
            // that ran the request.
            onError(orderFlow.getErrorCode());
        }
    }
}
