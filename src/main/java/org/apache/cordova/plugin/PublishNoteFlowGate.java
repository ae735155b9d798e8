/*
 * Admits one flow at a time: tryBegin() hands out a fresh Token only when none is active, and
 * every other call compares by identity against that token, so a token from an earlier flow is
 * refused. tryStartTerminal() lets one terminal step start per flow, after which runIfCurrent()
 * refuses actions until finish() clears the token; the action itself runs while the lock is held.
 */
package org.apache.cordova.plugin;

final class PublishNoteFlowGate {
    private Token activeToken;
    private boolean terminalStarted;

    public synchronized boolean finish(Token token) {
        if (token == null || token != activeToken) return false;
        activeToken = null;
        terminalStarted = false;
        return true;
    }

    public synchronized boolean isCurrent(Token token) {
        return token != null && token == activeToken;
    }

    public synchronized boolean runIfCurrent(Token token, Runnable action) {
        if (token == null || token != activeToken || terminalStarted || action == null) return false;
        action.run();
        return true;
    }

    public synchronized Token tryBegin() {
        if (activeToken != null) return null;
        activeToken = new Token();
        terminalStarted = false;
        return activeToken;
    }

    public synchronized boolean tryStartTerminal(Token token) {
        if (token == null || token != activeToken || terminalStarted) return false;
        terminalStarted = true;
        return true;
    }

    public static final class Token {
        private Token() {}
    }
}
