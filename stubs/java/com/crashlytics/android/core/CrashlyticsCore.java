// Stand-in for Crashlytics (not served): the core kit's settings; the stand-in reports nothing,
// so the disabled flag changes nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
