package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.NotificationListener (see BleRadio): bytes a peripheral
 * sent on its notify characteristic.
 */
public interface NotificationListener {
    enum Type { NOTIFICATION }

    void onEvent(NotificationEvent event);

    final class NotificationEvent {
        private final BleDevice device;
        private final byte[] data;

        NotificationEvent(BleDevice device, byte[] data) {
            this.device = device;
            this.data = data;
        }

        public BleDevice device() {
            return device;
        }

        public byte[] data() {
            return data;
        }

        public Type type() {
            return Type.NOTIFICATION;
        }

        /** A notification carries no GATT status: -1. */
        public int gattStatus() {
            return -1;
        }
    }
}
