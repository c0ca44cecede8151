package com.belrazo.meetsdk.internal;

/**
 * A part of a meeting session (co-browse, video...) that follows the session's reconnection and
 * is cleaned up with it.
 */
public interface MxComponent {
    /**
     * True while the component is in use in the session.
     */
    boolean isComponentValid();

    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();

    void cleanup();
}
