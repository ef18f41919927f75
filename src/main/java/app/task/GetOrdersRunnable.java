/*
 * Asks for the booking list of one account. run wraps the stored account id in a Notice, executes
 * it through a new OrderFlow and calls exactly one of onSuccess or onError on the running thread.
 */
package app.task;

import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.BookingList;
import travel.protocol.Notice;

/** @class GetOrdersRunnable
 @brief
 The class representing a thread for getting the discounts an account has activated.
 */
public abstract class GetOrdersRunnable implements Runnable {

    public abstract void onSuccess(BookingList result);
    public abstract void onError(int errorCode);

    /**
     * Fixed at construction, so repeated runs always query the same account.
     */
    private final String accountId;
    public final String name = "GetOrdersRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public GetOrdersRunnable(String accountId, OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.accountId = accountId;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void run() {

        BookingList result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        Notice query = new Notice();

        query.accountId = accountId;

        result = (BookingList)orderFlow.execute(query);

        // Only a null reply counts as failure; an empty BookingList still goes to onSuccess.
        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
