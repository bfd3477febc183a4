package com.obvovan.sdk.lmprinter;

/**
 * Battery part of a printer status. Fields are set inside this package; outside callers read them
 * through the getters.
 */
public class PrinterBatteryStatus {
    public enum Ternary {
        Yes,
        No,
        Unknown
    }

    /**
     * Charge level as current out of max.
     */
    public class Fraction {
        /**
         * Package-private with no setters, so only code in this package writes these values, as
         * the PrinterStatus constructor does.
         */
        int current;
        int max;

        public int getCurrent() {
            return current;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * All three start null. PrinterStatus sets them in this order when the JSON has a battery
     * object.
     */
    Ternary batteryMounted;
    Ternary charging;
    Fraction chargeLevel;

    public Ternary getBatteryMounted() {
        return batteryMounted;
    }

    public Ternary getCharging() {
        return charging;
    }

    public Fraction getChargeLevel() {
        return chargeLevel;
    }
}
