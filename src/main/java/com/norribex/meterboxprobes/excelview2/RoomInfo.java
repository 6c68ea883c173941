package com.norribex.meterboxprobes.excelview2;

/**
 * One row label of a ScrollablePanelAdapter table: roomType is the text shown (a time), roomId
 * the running row number.
 */
public class RoomInfo {
    private String roomType;
    private int roomId;

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
