/*
 * Pairs a server entry's name, set on the inherited field, with the OrderFlowConfig that holds its
 * host and port.
 */
package settings;

import flow.OrderFlowConfig;

/** @class AppConfig
 @brief
 One order server entry: its name and how to reach it.
 */
public class AppConfig extends model.AppConfig {

    private OrderFlowConfig orderFlowConfig;

    /**
     * The OrderFlowConfig is stored as given; appName on the parent is left for the caller to
     * fill.
     */
    public AppConfig(String name, OrderFlowConfig orderFlowConfig)
    {
        this.name = name;
        this.orderFlowConfig = orderFlowConfig;
    }

    public OrderFlowConfig getOrderFlowConfig() {
        return orderFlowConfig;
    }
}
