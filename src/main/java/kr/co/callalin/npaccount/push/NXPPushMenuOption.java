/*
 * An immutable holder read by the push setting dialog; in push v2 that dialog uses pushBtn and
 * smsBtn as the titles of the ad and night switches.
 */
package kr.co.callalin.npaccount.push;

/**
 * Titles of the push v1 settings screen and of its push and SMS switches; null keeps the default.
 */
public class NXPPushMenuOption {
    private final String title;
    private final String pushBtn;
    private final String smsBtn;

    public NXPPushMenuOption(String title, String pushBtn, String smsBtn) {
        this.title = title;
        this.pushBtn = pushBtn;
        this.smsBtn = smsBtn;
    }

    public String getTitle() {
        return title;
    }

    public String getPushBtn() {
        return pushBtn;
    }

    public String getSmsBtn() {
        return smsBtn;
    }
}
