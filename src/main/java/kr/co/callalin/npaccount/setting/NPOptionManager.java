/*
 * An eagerly built singleton holding one Options object. getOptions always returns that same
 * mutable instance, so changes made by the game are seen by every later reader.
 */
package kr.co.callalin.npaccount.setting;

/**
 * The options the game gives the account SDK.
 */
public class NPOptionManager {
    private static final NPOptionManager instance = new NPOptionManager();
    private final Options options = new Options();

    public static NPOptionManager getInstance() {
        return instance;
    }

    public Options getOptions() {
        return options;
    }

    public static class Options {
        /**
         * False until set.
         */
        private boolean skipPushAgree;

        /** True when the game turns push off at terms agreement (push v1). */
        public boolean isSkipPushAgree() {
            return skipPushAgree;
        }

        public void setSkipPushAgree(boolean skipPushAgree) {
            this.skipPushAgree = skipPushAgree;
        }
    }
}
