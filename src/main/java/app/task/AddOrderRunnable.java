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

    private final Booking client;
    private String address;
    private String phone;
    private String note;
    private String email;
    /**
     * These defaults matter only for the short constructor, which leaves order type 1, priority 0,
     * amount 0, sequence 0, count 1 and an empty PriceItem.
     */
    private int orderType = 1;
    private int priority = 0;
    private double amount = 0.0;
    private boolean urgent = false;
    private PriceItem extras = new PriceItem();
    private String remark = "";
    private int sequence = 0;
    private int count = 1;
    public final String name = "AddOrderRunnable";

    private OrderFlow.OrderFlowListener callback;
    private OrderFlowConfig config;

    public AddOrderRunnable(Booking client, String email, int orderType, int priority, double amount, boolean urgent,
        PriceItem extras, String address, String phone, String note, int sequence, int count,
        OrderFlow.OrderFlowListener callback, OrderFlowConfig config)
    {
        this.client = client;
        // A null email becomes an empty string, so the request field is never null.
        this.email = (email == null ? "" : email);
        this.urgent = urgent;
        this.orderType = orderType;
        this.priority = priority;
        this.amount = amount;
        this.config = config;
        this.callback = callback;
        // A PriceItem is always present because run reads extras.kind.
        this.extras = (extras == null ? new PriceItem() : extras);
        this.address = address;
        this.phone = phone;
        this.note = note;
        this.sequence = sequence;
        this.count = count;
    }

    /**
     * Phone stays null here and run sends it as an empty string; the booking's payment channel and
     * priority go out as the long constructor's note and sequence.
     */
    public AddOrderRunnable(Booking client, String email, boolean urgent, String remark,
        OrderFlow.OrderFlowListener callback, OrderFlowConfig config, String address)
    {
        this.client = client;
        this.email = (email == null ? "" : email);
        this.urgent = urgent;
        this.config = config;
        this.callback = callback;
        this.remark = (remark == null ? "" : remark);
        this.address = address;
        this.note = client.channel;
        this.sequence = client.priority;
    }

    @Override
    public void run() {

        AuthResult result = null;

        OrderFlow orderFlow = new OrderFlow(config, callback);

        BookingRequest query = new BookingRequest();

        query.itinerary = this.client;
        query.email = this.email;
        query.adults = this.orderType;
        query.children = this.priority;
        query.budget = this.amount;
        query.refundable = this.urgent;
        query.options = extras;
        query.note = this.remark;

        // Null or empty text fields go out as empty strings, never null.
        query.firstName = TextUtils.isEmpty(address) ? "" : address;
        query.lastName = TextUtils.isEmpty(phone) ? "" : phone;
        query.phone = TextUtils.isEmpty(note) ? "" : note;

        query.retryCount = sequence;
        query.version = count;
        query.flags = extras.kind;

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
