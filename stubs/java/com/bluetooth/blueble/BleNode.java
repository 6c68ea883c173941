package com.bluetooth.blueble;

/**
 * Stand-in for com.bluetooth.blueble.BleNode (see BleRadio): the answer a connection-fail
 * listener gives.
 */
public abstract class BleNode {

    public interface ConnectionFailListener {
        final class Please {
            private static final Please RETRY = new Please();

            private Please() {
            }

            /** Connect again; any other answer (null) gives up. */
            public static Please retry() {
                return RETRY;
            }
        }
    }
}
