package com.norribex.meterboxprobes.analysis;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Static helpers for frame parsing: big-endian two-byte reads, unsigned single bytes and
 * float-to-text rounding.
 */
public class MeterTools {

    /**
     * Unsigned big-endian 16-bit read; the mask removes sign extension from the first byte, so FF
     * 10 gives 65296.
     */
    public static int getint(byte[] data, int startPostion) {
        byte res[] = new byte[2];
        res[0] = data[startPostion];
        res[1] = data[startPostion + 1];
        int re;
        re = res[0];
        int re2;
        re2 = res[1] & 0xff;
        re = (re << 8) | re2;
        re = re & 0xffff;
        return re;
    }

    /**
     * Signed variant: the short cast keeps the sign, so FF 10 gives -240.
     */
    public static int getShort(byte[] bytes, int index) {
        return (short)((bytes[index + 0] << 8) | ((bytes[index + 1] & 0xff)));
    }

    /**
     * Same result as getint: FF 10 gives 65296.
     */
    public static int getUnShort(byte[] bytes, int index) {
        int value = ((bytes[index + 0] << 8) | ((bytes[index + 1] & 0xff)));
        value = value & 0xffff;
        return value;
    }

    /**
     * @param f     浮点数
     * @param point 小数点位
     */
    public static String frontCompWithZore(float f, int point) {

        // String.format pads to exactly point places, uses half-up rounding and follows the
        // default locale: 3.14159 with 2 gives "3.14".
        return String.format("%." + point + "f", f);
    }

    /**
     * Output is not padded: 2.50 with 2 gives "2.5", and 7.6 with 0 gives "8.0". For very large
     * point values the int cast pins the scale at Integer.MAX_VALUE.
     */
    public static String frontCompWithZore2(float f, int point) {
        float scale = (int) Math.pow(10, point);
        return Math.round(f * scale) / scale + "";
    }

    /**
     * Reads a byte as unsigned 0 to 255, so (byte) 0xB1 gives 177.
     */
    public static int getShort(byte data){
    	return data & 0xff;
    }
    
    /**
     * Same as BaseData.formatDecimal with FLOOR rounding, so (9.999, 1) gives "9.9".
     */
    public String formatDecimal(double number, int i) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(i);
        df.setGroupingSize(0);// 不以组进行分割
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(number);
    }
}
