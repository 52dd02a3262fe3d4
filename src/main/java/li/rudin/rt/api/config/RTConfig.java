/*
 * Per-server settings: a fixed client timeout in milliseconds and one CdiConfig created with it.
 */
package li.rudin.rt.api.config;

public class RTConfig {

    /**
     * The servlet waits half of this on a long poll; the listeners test shows an idle client is
     * closed after it.
     */
    private final long clientTimeout;
    private final CdiConfig cdiConfig = new CdiConfig();

    public RTConfig(long clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    public long getClientTimeout() {
        return clientTimeout;
    }

    public CdiConfig getCdiConfig() {
        return cdiConfig;
    }
}
