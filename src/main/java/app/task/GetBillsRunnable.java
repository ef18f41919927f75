/*
 * Collects bill entries from several configurations. For each AppConfig in the list, it runs the
 * same TravelWindow request through its own OrderFlow and merges the entries into one list for
 * onResult. A failure only drops that configuration's entries, and no error code reaches the
 * subclass.
 */
package app.task;

import java.util.ArrayList;
import java.util.Date;

import flow.OrderFlow;
import travel.protocol.LabeledEntries;
import travel.protocol.TravelWindow;
import settings.AppConfig;

/** @class GetBillsRunnable
 @brief
 The class representing a thread for getting bills.
 */
public abstract class GetBillsRunnable implements Runnable {

    private ArrayList bills = new ArrayList<>();
    private TravelWindow request;
    private OrderFlow.OrderFlowListener callback;
    public final String name = "GetBillsRunnable";

    public abstract void onResult(ArrayList nodes);

    public GetBillsRunnable(ArrayList bills, String label, Date fromDate, Date toDate,
        final OrderFlow.OrderFlowListener callback)
    {
        this.bills = bills;

        this.request = new TravelWindow();

        this.request.name = label;
        this.request.startDate = fromDate;
        this.request.endDate = toDate;

        this.callback = callback;
    }

    @Override
    public void run() {

        ArrayList nodes = new ArrayList<>();

        for (Object o : this.bills) {

            // Every element must be an AppConfig; any other type throws ClassCastException, and
            // then onResult is never called.
            AppConfig appConfig = (AppConfig)o;

            LabeledEntries bill = (LabeledEntries)new OrderFlow(appConfig.getOrderFlowConfig(), callback).execute(request);

            if (bill != null)
                nodes.addAll(bill.entries);
        }

        onResult(nodes);
    }
}
