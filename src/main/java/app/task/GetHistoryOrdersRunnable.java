/*
 * Gathers history items across several configurations. Each AppConfig in the list gets its own
 * OrderFlow, and all of them execute the one TravelWindowRequest built in the constructor. The
 * items of each non-null reply are appended in list order before onResult runs once.
 */
package app.task;

import java.util.ArrayList;
import java.util.Date;

import flow.OrderFlow;
import travel.protocol.CatalogItemList;
import travel.protocol.TravelWindowRequest;
import settings.AppConfig;

/** @class GetHistoryOrdersRunnable
 @brief
 The class representing a thread for getting history orders.
 */
public abstract class GetHistoryOrdersRunnable implements Runnable {

    public final String name = "GetHistoryOrdersRunnable";

    private ArrayList orders = new ArrayList<>();
    private TravelWindowRequest request;
    private OrderFlow.OrderFlowListener callback;

    public abstract void onResult(ArrayList nodes);

    public GetHistoryOrdersRunnable(ArrayList orders, String label, Date fromDate, Date toDate,
        final OrderFlow.OrderFlowListener callback)
    {
        this.orders = orders;

        this.request = new TravelWindowRequest();

        this.request.label = label;
        this.request.fromDate = fromDate;
        this.request.toDate = toDate;

        this.callback = callback;
    }

    @Override
    public void run() {

        ArrayList nodes = new ArrayList<>();

        for (Object o : this.orders) {

            AppConfig appConfig = (AppConfig)o;

            CatalogItemList order = (CatalogItemList)new OrderFlow(appConfig.getOrderFlowConfig(), callback).execute(request);

            // A null reply is skipped without any error report, so an empty list or all failures
            // give onResult an empty list.
            if (order != null)
                nodes.addAll(order.items);
        }

        onResult(nodes);
    }
}
