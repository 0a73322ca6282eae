package com.valdelix.baselibrary.listeners;

/**
 * Receives the device reports parsed from the UDP/TCP frames: type 215 key and flight-state bits,
 * 2008 to 2011 remote photo and record requests.
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}
