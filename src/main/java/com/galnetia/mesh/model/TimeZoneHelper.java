package com.galnetia.mesh.model;

import java.util.TimeZone;

/** The local zone offset and the conversions between percents and mesh lightness and temperature. */
public class TimeZoneHelper {
    private static final int TEMP_MIN = 800;
    private static final int TEMP_MAX = 20000;

    /** The local offset from UTC in 15-minute steps. */
    public static int getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (15 * 60 * 1000);
    }

    public static int lumToLightness(int percent) {
        return percent * 65535 / 100;
    }

    public static int lightnessToLum(int lightness) {
        return Math.round(lightness * 100f / 65535);
    }

    public static int percentToTemperature(int percent) {
        return TEMP_MIN + (TEMP_MAX - TEMP_MIN) * percent / 100;
    }

    public static int temperatureToPercent(int temperature) {
        return Math.round((temperature - TEMP_MIN) * 100f / (TEMP_MAX - TEMP_MIN));
    }
}
