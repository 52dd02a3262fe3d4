/*
 * Mutable switch for the CDI event bridge, on by default; volatile, so a change is seen by other
 * threads that fire events.
 */
package li.rudin.rt.api.config;

public class CdiConfig {

    private volatile boolean enableEventBridge = true;

    public boolean isEnableEventBridge() {
        return enableEventBridge;
    }

    public void setEnableEventBridge(boolean enableEventBridge) {
        this.enableEventBridge = enableEventBridge;
    }
}
