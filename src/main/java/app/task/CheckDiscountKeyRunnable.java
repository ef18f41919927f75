package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.Location2;
import travel.protocol.TicketInfo;

/** @class CheckDiscountKeyRunnable
 @brief
 The class representing a thread for checking a discount key.
 */
public abstract class CheckDiscountKeyRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback: onSuccess with the ticket, or onError when execute
     * returns null.
     */
    public abstract void onSuccess(TicketInfo result);
    public abstract void onError(int errorCode);

    protected String discountKey;
    protected String discountValue;
    public final String name = "CheckDiscountKeyRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public CheckDiscountKeyRunnable(String discountKey, String discountValue, OrderFlow.OrderFlowListener callback,
        OrderFlowConfig config)
    {
        this.discountKey = discountKey;
        this.discountValue = discountValue;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        TicketInfo result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        Location2 query = new Location2();

        // Key and value are passed through unchanged; null is not replaced.
        query.city = discountKey;
        query.country = discountValue;

        result = (TicketInfo)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            // A null result is the only failure signal; the code comes from this run's flow.
            onError(orderFlow.getErrorCode());
        }
    }
}
