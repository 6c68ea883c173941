package com.norribex.meterboxprobes.listener;

/**
 * Told when a page starts (true) or stops (false) recording.
 */
public interface OnStartRecordListener {
    void onStart(boolean isStart);
}
