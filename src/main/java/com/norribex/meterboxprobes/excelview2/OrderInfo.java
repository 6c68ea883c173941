package com.norribex.meterboxprobes.excelview2;

import java.util.Random;

/**
 * One value cell of a ScrollablePanelAdapter table: guestName is the text shown.
 */
public class OrderInfo {
    private String guestName;
    private boolean begin;
    private Status status;

    /** A cell's state; the table draws every state alike. */
    public enum Status {
        PLAIN, MARKED;

        private static final Random random = new Random();

        public static Status randomStatus() {
            return values()[random.nextInt(values().length)];
        }
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void setBegin(boolean begin) {
        this.begin = begin;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
