/*
 * Holds one on/off value fixed at construction; there is no setter.
 */
package kr.co.callalin.npaccount.push;

/**
 * One push switch.
 */
public class NXPPushPolicy {
    private boolean enabled;

    public NXPPushPolicy(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
