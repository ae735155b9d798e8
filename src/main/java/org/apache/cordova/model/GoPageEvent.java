package org.apache.cordova.model;

import org.apache.cordova.plugin.base.BasePlugin;

/**
 * A plugin's request about page navigation, such as "listen_backbutton": the page at url wants
 * the back key handed to the plugin first.
 */
public class GoPageEvent {
    private final BasePlugin plugin;
    private final String action;
    private String url;

    public GoPageEvent(BasePlugin plugin, String action) {
        this.plugin = plugin;
        this.action = action;
    }

    public BasePlugin getPlugin() {
        return plugin;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
