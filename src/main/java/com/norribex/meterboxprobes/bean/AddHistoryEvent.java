package com.norribex.meterboxprobes.bean;

/**
 * EventBus message about the stored recordings; type "updateHistory" means one was changed.
 */
public class AddHistoryEvent {
    private final String type;

    public AddHistoryEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
