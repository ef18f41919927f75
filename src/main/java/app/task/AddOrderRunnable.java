package app.task;

import android.text.TextUtils;

import app.billing.Booking;
import app.billing.PriceItem;
import flow.OrderFlow;
import flow.OrderFlowConfig;
import travel.protocol.AuthResult;
import travel.protocol.BookingRequest;

/** @class AddOrderRunnable
 @brief
 The class representing a thread for adding an order.
 */
public abstract class AddOrderRunnable implements Runnable {

    /**
     * Each run ends in exactly one callback on the running thread: onSuccess with the result, or
     * onError with the flow's code when execute returns null.
     */
    public abstract void onSuccess(AuthResult result);
    public abstract void onError(int errorCode);

    private final Booking booking;
    private String serviceType;
    private String serviceDetails;
    private String channel;
    private String userId;
    /**
     * These defaults matter only for the short constructor, which leaves order type 1, taxi id 0,
     * amount 0, version 1 and an empty PriceItem.
     */
    private int orderType = 1;
    private int taxiId = 0;
    private double amount = 0.0;
    private boolean addressesValid = false;
    private PriceItem discount = new PriceItem();
    private String remark = "";
    private int priority = 0;
    private int version = 1;
    public final String name = "AddOrderRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public AddOrderRunnable(Booking booking, String userId, int orderType, int taxiId, double amount, boolean addressesValid,
        PriceItem discount, String serviceType, String serviceDetails, String channel, int priority, int version,
        OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.booking = booking;
        // A null user id becomes an empty string, so the request field is never null.
        this.userId = (userId == null ? "" : userId);
        this.addressesValid = addressesValid;
        this.orderType = orderType;
        this.taxiId = taxiId;
        this.amount = amount;
        this.config = config;
        this.callback = callback;
        // A PriceItem is always present because run reads discount.kind.
        this.discount = (discount == null ? new PriceItem() : discount);
        this.serviceType = serviceType;
        this.serviceDetails = serviceDetails;
        this.channel = channel;
        this.priority = priority;
        this.version = version;
    }

    /**
     * The service details stay null here and run sends them as an empty string; the booking's payment
     * channel and priority go out as channel and priority.
     */
    public AddOrderRunnable(Booking booking, String userId, boolean addressesValid, String remark,
        OrderFlow.OrderFlowListener callback, OrderFlowConfig config, String serviceType)
    {
        this.booking = booking;
        this.userId = (userId == null ? "" : userId);
        this.addressesValid = addressesValid;
        this.config = config;
        this.callback = callback;
        this.remark = (remark == null ? "" : remark);
        this.serviceType = serviceType;
        this.channel = booking.channel;
        this.priority = booking.priority;
    }

    @Override
    public void run() {

        AuthResult result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        BookingRequest query = new BookingRequest();

        query.itinerary = this.booking;
        query.userId = this.userId;
        query.orderType = this.orderType;
        query.taxiId = this.taxiId;
        query.budget = this.amount;
        query.addressesValid = this.addressesValid;
        query.options = discount;
        query.note = this.remark;

        // Null or empty text fields go out as empty strings, never null.
        query.serviceType = TextUtils.isEmpty(serviceType) ? "" : serviceType;
        query.serviceDetails = TextUtils.isEmpty(serviceDetails) ? "" : serviceDetails;
        query.channel = TextUtils.isEmpty(channel) ? "" : channel;

        query.priority = priority;
        query.version = version;
        query.flags = discount.kind;

        // A new OrderFlow per run means getErrorCode reflects only this request.
        result = (AuthResult)orderFlow.execute(query);

        if (result != null) {

            onSuccess(result);
        }
        else {

            onError(orderFlow.getErrorCode());
        }
    }
}
