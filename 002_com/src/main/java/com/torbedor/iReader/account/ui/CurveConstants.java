/*
 * Holds a block of named float and int constants plus two small numeric helpers. The curve view
 * uses the helpers to turn stored read counts into floats and to take each hour's share of the
 * total.
 */
package com.torbedor.iReader.account.ui;

public class CurveConstants {
    public static final float CURVE_CONSTANT_21 = 22.0F;
    public static final float CURVE_CONSTANT_67 = 959.0F;
    public static final int CURVE_CONSTANT_17 = 6;
    public static final float CURVE_CONSTANT_62 = 13.0F;
    public static final float CURVE_CONSTANT_45 = 1488060.0F;
    public static final float CURVE_CONSTANT_33 = 0.3f;
    public static final float CURVE_CONSTANT_26 = 0.0F;
    public static final float CURVE_CONSTANT_22 = 2.0F;
    public static final float CURVE_CONSTANT_4 = 3.0F;
    public static final float CURVE_CONSTANT_13 = 1.2f;
    public static final int CURVE_CONSTANT_12 = 5;
    public static final float CURVE_CONSTANT_40 = 0.6f;
    public static final float CURVE_CONSTANT_29 = 10;
    public static final float CURVE_CONSTANT_39 = 0.9f;
    public static final int CURVE_CONSTANT_64 = 1;
    public static final float CURVE_CONSTANT_14 = 19.0F;
    public static final float CURVE_CONSTANT_34 = 16.0F;
    public static final float CURVE_CONSTANT_16 = 1.5F;
    public static final float CURVE_CONSTANT_30 = 25.0F;
    public static final float CURVE_CONSTANT_27 = 36.0F;
    public static final float CURVE_CONSTANT_28 = 20.0F;
    public static final float CURVE_CONSTANT_43 = 202800420.0F;
    public static final float CURVE_CONSTANT_6 = 40.0F;
    public static final float CURVE_CONSTANT_63 = 32.0F;
    public static final float CURVE_CONSTANT_72 = 79.0F;
    public static final float CURVE_CONSTANT_3 = 4.0F;
    public static final float CURVE_CONSTANT_42 = 9478440.0F;
    public static final float CURVE_CONSTANT_56 = 45.0f;
    public static final float CURVE_CONSTANT_23 = 7.0F;
    public static final float CURVE_CONSTANT_2 = 7.0F;
    public static final float CURVE_CONSTANT_10 = 16.0F;
    public static final float CURVE_CONSTANT_32 = 17.0F;
    public static final float CURVE_CONSTANT_65 = 83.0F;
    public static final float CURVE_CONSTANT_7 = 4.0F;
    public static final float CURVE_CONSTANT_46 = 499140.0F;
    public static final float CURVE_CONSTANT_41 = 2099010900.0F;
    public static final float CURVE_CONSTANT_9 = 40.0F;
    public static final float CURVE_CONSTANT_44 = 5000.0F;
    public static final float CURVE_CONSTANT_61 = 287.0f;
    public static final float CURVE_CONSTANT_38 = 0.95f;
    public static final float CURVE_CONSTANT_51 = 30.0f;
    public static final int CURVE_CONSTANT_20 = 2;
    public static final float CURVE_CONSTANT_1 = 1.2F;
    public static final float CURVE_CONSTANT_5 = 50.0F;
    public static final float CURVE_CONSTANT_71 = 508.0F;
    public static final float CURVE_CONSTANT_73 = 10.0f;
    public static final float CURVE_CONSTANT_24 = 4161960.0F;
    public static final float CURVE_CONSTANT_54 = 30.0f;
    public static final float CURVE_CONSTANT_36 = 1.0F;
    public static final int CURVE_CONSTANT_57 = 7;
    public static final float CURVE_CONSTANT_31 = 13.0F;
    public static final float CURVE_CONSTANT_70 = 100000.0F;
    public static final float CURVE_CONSTANT_66 = 166f;
    public static final float CURVE_CONSTANT_25 = 3600.0F;
    public static final float CURVE_CONSTANT_47 = 460.0F;
    public static final float CURVE_CONSTANT_48 = 398.0F;
    public static final float CURVE_CONSTANT_58 = 20.0f;
    public static final float CURVE_CONSTANT_60 = 1.5f;
    public static final float CURVE_CONSTANT_55 = 60.0f;
    public static final float CURVE_CONSTANT_49 = 35.0F;
    public static final float CURVE_CONSTANT_8 = 1.0F;
    public static final float CURVE_CONSTANT_68 = 27.0F;
    public static final float CURVE_CONSTANT_37 = 0.75f;
    public static final float CURVE_CONSTANT_69 = 227.0F;
    public static final int CURVE_CONSTANT_15 = 6;
    public static final float CURVE_CONSTANT_52 = 15.0F;
    public static final float CURVE_CONSTANT_35 = 10.0f;
    public static final float CURVE_CONSTANT_53 = 25.0f;
    public static final float CURVE_CONSTANT_50 = 30.0f;
    public static final int CURVE_CONSTANT_19 = 6;
    public static final int CURVE_CONSTANT_11 = 6;
    public static final float CURVE_CONSTANT_59 = 85.0F;
    public static final int CURVE_CONSTANT_18 = 2;

    /**
     * Returns the parsed value, or 0 when parsing fails. A null string makes Float.parseFloat
     * throw NullPointerException and a malformed one NumberFormatException; both are caught here
     * and logged. For example "12.5" gives 12.5, " 3 " gives 3.0 because surrounding whitespace is
     * trimmed, and "abc" or null gives 0. Callers therefore cannot tell a stored zero from
     * unreadable input.
     */
    public static float parseFloatOrZero(String str) {
        // The default that is returned when the try block throws before assigning.
        float f = 0;
        try {
            f = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Plain float division with no zero check. A zero divisor gives Infinity, or NaN when the
     * dividend is also 0, and never an exception. Callers guard the divisor themselves, as
     * computeCurvePoints does by testing the total first.
     */
    public static float divide(float a, float b) {
        return a / b;
    }
}
