/*
 * On/off flag for the optional JPush provider, created only through Builder and with no setter on
 * the built object. MixPush adds JPush when isEnabled is true and an app key exists.
 */
package com.calneno.push;

public class PushConfig {

    private boolean enabled;

    private PushConfig() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class Builder {
        private boolean enabled;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PushConfig build() {
            PushConfig config = new PushConfig();
            config.enabled = this.enabled;
            return config;
        }
    }

}
