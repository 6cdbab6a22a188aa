/*
 * Holds a set of fixed numeric constants, some int and some float, plus two static float helpers.
 * In this code the curve view uses only the helpers. parseFloatOrZero turns each read-count string
 * into a number without throwing, and divide turns a count into its share of the total. The class
 * keeps no state, so the order of calls does not matter.
 */
package com.torbedor.iReader.account.ui;

public class CurveConstants {
    /**
     * The constants mix int and float types. A float one used in int arithmetic needs a cast, and
     * an int one is silently promoted in float expressions.
     */
    public static final int CURVE_CONSTANT_01 = 7;
    public static final float CURVE_CONSTANT_02 = 4;
    public static final float CURVE_CONSTANT_03 = 40;
    public static final float CURVE_CONSTANT_04 = 50;
    public static final float CURVE_CONSTANT_05 = 40;
    public static final float CURVE_CONSTANT_06 = 7;
    public static final float CURVE_CONSTANT_07 = 4;
    public static final float CURVE_CONSTANT_08 = 85;
    public static final float CURVE_CONSTANT_09 = 16;
    public static final float CURVE_CONSTANT_10 = 1;
    public static final int CURVE_CONSTANT_11 = 6;
    public static final int CURVE_CONSTANT_12 = 5;
    public static final float CURVE_CONSTANT_13 = 3;
    public static final float CURVE_CONSTANT_14 = 1.2f;
    public static final float CURVE_CONSTANT_15 = 1.5f;
    public static final float CURVE_CONSTANT_16 = 1.5f;
    public static final float CURVE_CONSTANT_17 = 1.2f;
    public static final int CURVE_CONSTANT_18 = 6;
    public static final int CURVE_CONSTANT_19 = 2;
    public static final int CURVE_CONSTANT_20 = 2;
    public static final float CURVE_CONSTANT_21 = 3600f;
    public static final float CURVE_CONSTANT_22 = 0.95f;
    public static final float CURVE_CONSTANT_23 = 22;
    public static final float CURVE_CONSTANT_24 = 19;
    public static final float CURVE_CONSTANT_25 = 7;
    public static final float CURVE_CONSTANT_26 = 13;
    public static final float CURVE_CONSTANT_27 = 36;
    public static final float CURVE_CONSTANT_28 = 2;
    public static final float CURVE_CONSTANT_29 = 0;
    public static final float CURVE_CONSTANT_30 = 1;
    public static final float CURVE_CONSTANT_31 = 13;
    public static final float CURVE_CONSTANT_32 = 20;
    public static final float CURVE_CONSTANT_33 = 17;
    public static final float CURVE_CONSTANT_34 = 10;
    public static final float CURVE_CONSTANT_35 = 25;
    public static final float CURVE_CONSTANT_36 = 32;
    public static final float CURVE_CONSTANT_37 = 16;
    public static final float CURVE_CONSTANT_38 = 0.75f;
    public static final float CURVE_CONSTANT_39 = 0.3f;
    public static final float CURVE_CONSTANT_40 = 0.6f;
    /**
     * A float keeps only 24 bits of precision, so a literal this large cannot be held exactly. It
     * is stored as the nearest multiple of 16, and the larger literals below round more coarsely
     * still.
     */
    public static final float CURVE_CONSTANT_41 = 202800420f;
    public static final int CURVE_CONSTANT_42 = 1;
    public static final float CURVE_CONSTANT_43 = 2099009900f;
    public static final float CURVE_CONSTANT_44 = 9478440f;
    public static final float CURVE_CONSTANT_45 = 4161960f;
    public static final float CURVE_CONSTANT_46 = 15;
    public static final float CURVE_CONSTANT_47 = 79;
    public static final float CURVE_CONSTANT_48 = 227;
    public static final float CURVE_CONSTANT_49 = 27;
    public static final float CURVE_CONSTANT_50 = 30;
    public static final float CURVE_CONSTANT_51 = 20;
    public static final float CURVE_CONSTANT_52 = 10;
    public static final float CURVE_CONSTANT_53 = 30;
    public static final float CURVE_CONSTANT_54 = 30;
    public static final float CURVE_CONSTANT_55 = 25;
    public static final float CURVE_CONSTANT_56 = 45;
    public static final float CURVE_CONSTANT_57 = 35;
    public static final float CURVE_CONSTANT_58 = 959;
    public static final int CURVE_CONSTANT_59 = 6;
    public static final float CURVE_CONSTANT_60 = 1488060f;
    public static final int CURVE_CONSTANT_61 = 6;
    public static final float CURVE_CONSTANT_62 = 10;
    public static final float CURVE_CONSTANT_63 = 0.9f;
    public static final float CURVE_CONSTANT_64 = 5000;
    public static final float CURVE_CONSTANT_65 = 499140f;
    public static final float CURVE_CONSTANT_66 = 398;
    public static final float CURVE_CONSTANT_67 = 100000f;
    public static final float CURVE_CONSTANT_68 = 166;
    public static final float CURVE_CONSTANT_69 = 460;
    public static final float CURVE_CONSTANT_70 = 287;
    public static final float CURVE_CONSTANT_71 = 83;
    public static final float CURVE_CONSTANT_72 = 60;
    public static final float CURVE_CONSTANT_73 = 508;

    /**
     * Returns the parsed value, or 0 when parsing fails. Bad text such as "abc" raises
     * NumberFormatException and a null argument raises NullPointerException; both are caught here,
     * so a caller cannot tell a real 0 from a failure. "12.5" gives 12.5, surrounding whitespace
     * is accepted, and "NaN" parses to NaN rather than 0.
     */
    public static float parseFloatOrZero(String value){
        try
        {
            return Float.parseFloat(value);
        }catch (Exception e){
            // A stack trace is printed for every failure, so a list with many unparsable entries
            // logs once per entry on each call.
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Plain float division that never throws. 50 / 200 gives 0.25, a zero divisor gives Infinity
     * for a nonzero dividend, and 0 / 0 gives NaN, so callers must check the divisor first, as
     * computeCurve does with its total.
     */
    public static float divide(float dividend,float divisor){
        return dividend / divisor;
    }
}
