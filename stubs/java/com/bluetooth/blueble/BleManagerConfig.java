/*
 * The scan filter's answer is one boolean, and MyBleManager reports a peripheral only when ack is
 * true.
 */
package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.BleManagerConfig (see BleRadio): the scan filter, asked
 * once per advertising peripheral.
 */
public class BleManagerConfig {

    public interface ScanFilter {
        Please onEvent(ScanEvent event);

        final class ScanEvent {
            private final String name;

            ScanEvent(String name) {
                this.name = name;
            }

            public String name_native() {
                return name;
            }
        }

        final class Please {
            final boolean ack;

            private Please(boolean ack) {
                this.ack = ack;
            }

            public static Please acknowledgeIf(boolean ack) {
                return new Please(ack);
            }
        }
    }
}
