package pl.garvera.utils;

import java.math.BigDecimal;

/**
 * Operations on number and other calculation utils
 */
public final class NumberUtils {

    public static final long MILLISECONDS = 1000L;

    private static final int TEN = 10;
    private static final float MAX_1_DEC_DISTANCE = 100f;

    private NumberUtils() {
    }

    /**
     * Rounding value, using BigDecimal
     *
     * @param value        value to round
     * @param decimalPlace number of dec place
     * @return rounded value
     */
    public static double round(final double value, final int decimalPlace) {
        // Going through Double.toString keeps the shortest decimal form of the double, so 2.675
        // rounds to 2.68 rather than to the binary expansion slightly below it.
        BigDecimal bd = new BigDecimal(Double.toString(value));
        // HALF_UP rounds ties away from zero, so -1.25 at one place gives -1.3; a negative
        // decimalPlace rounds to tens, hundreds and so on.
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Get total part of value
     * <p/>
     * eg. total part 35 => 35.15
     *
     * @param value value
     * @return total part
     */
    public static int getTotalPart(float value) {
        // BigDecimal.valueOf widens the float to double first, so the digits can differ from the
        // float's printed form; intValue truncates toward zero, so -3.7 gives -3.
        final BigDecimal bd = BigDecimal.valueOf(value);
        System.out.println("getTotalPart >>   "+bd.intValue());
        return bd.intValue();
    }

    /**
     * Extract fraction value from value
     * <p/>
     * <p/>
     * eg. 12.234 6dec => 234000 (6dec)
     *
     * @param value        value to split
     * @param decimalPlace number of decimal place
     * @return fraction part
     */
    public static int getFractionPart(float value, int decimalPlace) {
        int factor = 1;
        for (int i = 0; i < decimalPlace; i++) {
            factor *= TEN;
        }
        System.out.println("factor value >>>  "+factor);
        // The fraction is rounded before scaling because float subtraction leaves noise: 12.234f -
        // 12 is about 0.2340002, which rounds to 0.234 and becomes 234000 at six places. A
        // negative value gives a negative fraction, and factor overflows int beyond nine places.
        return (int) (round(value - getTotalPart(value), decimalPlace) * factor);
    }

    /**
     * Convert value to String with decimal decimalPlaces
     *
     * @param decimalPlaces number of decimal places
     * @return to String format
     */
    public static String getStringFormat(final int decimalPlaces) {
        return "%." + String.valueOf(decimalPlaces) + "f";
    }

    /**
     * Merge value to decimal number eg. 115, 50 to 115.50
     *
     * @param totalPart    total part of number
     * @param decimalPart  decimal part of number
     * @param decimalPlace decimal places of number
     * @return standard, decimal format
     */
    public static float mergeToFloat(int totalPart, int decimalPart, int decimalPlace) {
        System.out.println("mergeToFloat>>>"+totalPart);
        System.out.println("mergeToFloat>>>decimalPart "+decimalPart);
        System.out.println("mergeToFloat>>>decimalPlace "+decimalPlace);
        int factor = 1;
        for (int i = 0; i < decimalPlace; i++) {
            factor *= TEN;
        }
        // The division is done in float, so with many places the decimal part can lose digits
        // before round sees it; 115, 50 at two places gives 0.5 and then 115.5.
        float decimal = (float) decimalPart / factor;
        return (float) round(totalPart + decimal, decimalPlace);
    }

    /**
     * Format distance to String
     *
     * @param distance distance measured in km
     * @return string format with or without dec part depending on distance
     */
    public static String formatDistance(final double distance) {
        // Below 100 km one decimal is shown, for example 12.34 becomes "12.3"; at 100 or more the
        // value is truncated, not rounded, so 150.9 becomes "150". String.format uses the default
        // locale, so the separator may be a comma.
        return distance < MAX_1_DEC_DISTANCE ? String.format(NumberUtils.getStringFormat(1), distance) : String.valueOf((int) (distance));
    }
}
