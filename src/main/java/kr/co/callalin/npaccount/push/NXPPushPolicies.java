/*
 * A mutable set of three optional switches, filled by the setters and read by setPolicy, which
 * sends only the non-null ones.
 */
package kr.co.callalin.npaccount.push;

/**
 * The push switches: ad push, night push (push v2) and SMS (push v1). A switch not set is null and
 * is not sent.
 */
public class NXPPushPolicies {
    private NXPPushPolicy adPolicy;
    private NXPPushPolicy nightPolicy;
    private NXPPushPolicy smsPolicy;

    /**
     * Each setter replaces the switch with a new NXPPushPolicy; no method sets a switch back to
     * null.
     */
    public void setEnableAdPolicy(boolean enabled) {
        adPolicy = new NXPPushPolicy(enabled);
    }

    public void setEnableNightPolicy(boolean enabled) {
        nightPolicy = new NXPPushPolicy(enabled);
    }

    public void setEnableSmsPolicy(boolean enabled) {
        smsPolicy = new NXPPushPolicy(enabled);
    }

    public NXPPushPolicy getAdPolicy() {
        return adPolicy;
    }

    public NXPPushPolicy getNightPolicy() {
        return nightPolicy;
    }

    public NXPPushPolicy getSmsPolicy() {
        return smsPolicy;
    }

    @Override
    public String toString() {
        // Unset switches print as null, for example NXPPushPolicies{ad=true, night=null,
        // sms=null}.
        return "NXPPushPolicies{ad=" + enabled(adPolicy) + ", night=" + enabled(nightPolicy) + ", sms=" + enabled(smsPolicy) + "}";
    }

    private static Boolean enabled(NXPPushPolicy policy) {
        return policy == null ? null : policy.isEnabled();
    }
}
