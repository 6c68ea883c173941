/*
 * Finds the model whose name appears in a device name string, and returns None for null, empty or
 * unmatched input.
 */
package com.norribex.meterboxprobes.devicetype;

public class DeviceTypeUtil {
    //匹配字符串
    public static DeviceType getDeviceType(String src) {
        DeviceType result = DeviceType.None;
        if (src == null || src.equals("")) return result;
        for (DeviceType type : DeviceType.values()) {
            if (type == DeviceType.None) continue;
            String names[] = type.getMeterName().split(",");
            for (String name : names) {
                // This is a substring match, and the loop keeps going after a match, so the last
                // matching type in declaration order wins. For example, "DT-72S DT-72L" yields
                // DT72L.
                if (src.contains(name)) {
                    result=type;
                }
            }
        }
        return result;
    }
}
