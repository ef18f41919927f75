/*
 * Holds public, mutable fields that OrderFlow reads on every execute.
 */
package flow;

/** @class OrderFlowConfig
 @brief
 Where one order server is: its host and port, and the time OrderFlow waits for it.
 */
public class OrderFlowConfig {

    public String host;
    public int port;
    /**
     * Connect and read timeout in milliseconds; callers poll every 3 to 5 seconds.
     */
    public int timeout = 5000;

    public OrderFlowConfig(String host, int port)
    {
        this.host = host;
        this.port = port;
    }
}
