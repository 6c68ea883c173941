package com.bluetooth.blueble.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for com.bluetooth.blueble.utils.BluetoothEnabler (see com.bluetooth.blueble.BleRadio).
 * The host's radio starts on, so there is nothing to ask the user:
 * the enabler reports "done" to the filter by posting to the main thread, never inside start().
 */
public final class BluetoothEnabler {
    private BluetoothEnabler() {
    }

    public static void start(Context context, final BluetoothEnablerFilter filter) {
        new Handler(Looper.getMainLooper()).post(() -> filter.onEvent(new BluetoothEnablerFilter.BluetoothEnablerEvent()));
    }

    public interface BluetoothEnablerFilter {
        Please onEvent(BluetoothEnablerEvent event);

        /** What the filter asks for next; this enabler has no step after "done". */
        final class Please {
        }

        final class BluetoothEnablerEvent {
            BluetoothEnablerEvent() {
            }

            public boolean isDone() {
                return true;
            }
        }
    }

    public static class DefaultBluetoothEnablerFilter implements BluetoothEnablerFilter {
        @Override
        public Please onEvent(BluetoothEnablerEvent event) {
            return new Please();
        }
    }
}
