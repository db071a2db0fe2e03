/*
 * Holds the GATT service and characteristic UUIDs used for the Bluetooth link, plus a shared time
 * formatter.
 */
package app.chart;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class BleUuids {
        /**
         * Each UUID is the Bluetooth base UUID carrying a 16-bit short id; 0x180A is the standard
         * Device Information service and 0x2A26 is its Firmware Revision String characteristic.
         */
        public static final UUID
              primaryServiceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

              public static final UUID  notifyCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

              public static final UUID  writeCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

              public static final UUID readCharUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

              public static final UUID controlCharUuid = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

              // For "hardware" info
              public static final UUID
              deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
              firmwareRevisionUuid = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    /**
     * Formats as 24-hour hours and minutes, for example 14:05.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    static {
        new SimpleDateFormat("hh:mm a");
    }
}
