package com.belrazo.meetsdk;

/**
 * Marker for the media providers of a meeting session.
 */
public interface VideoProvider {
}
