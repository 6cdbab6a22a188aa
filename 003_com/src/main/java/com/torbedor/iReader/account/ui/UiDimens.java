/*
 * Holds a flat set of numeric constants, mostly floats with a few ints, plus two static float
 * helpers: one parses text into a float without throwing and one divides two floats. The class
 * keeps no state, so its members can be used from any thread in any order.
 */
package com.torbedor.iReader.account.ui;

public class UiDimens {
    /**
     * Every field here is static final with a constant initializer, so Java inlines the value into
     * each class that reads it; changing a number means recompiling those callers too, not only
     * this class.
     */
    public static final float BASE_SCALE_LARGE = 9478440.0f;
    public static final float RATIO_SIXTY = 0.6f;
    public static final float RATIO_NINETY = 0.9f;
    public static final float RATIO_NINETY_FIVE = 0.95f;
    public static final float UNIT_ONE = 1.0f;
    public static final float RATIO_THREE_QUARTER = 0.75f;
    public static final float SIZE_TEN = 10.0f;
    public static final float SIZE_THIRTY_TWO = 32.0f;
    public static final float SIZE_SIXTEEN = 16.0f;
    public static final int FLAG_ONE = 1;
    public static final float LARGE_VALUE_A = 2.0280042E8f;
    public static final float LARGE_VALUE_B = 2.0990099E9f;
    public static final float RATIO_THIRTY = 0.3f;
    /**
     * Several names share a value with an earlier field (SIZE_TEN and SIZE_TEN_B are both 10).
     * They are separate constants, so editing one leaves the other unchanged.
     */
    public static final float SIZE_TEN_B = 10.0f;
    public static final float SIZE_THIRTY_SIX = 36.0f;
    public static final float COUNT_TWO = 2.0f;
    public static final float ZERO_VALUE = 0.0f;
    public static final float SIZE_SEVENTEEN = 17.0f;
    public static final float SIZE_THIRTEEN = 13.0f;
    public static final float SIZE_TWENTY = 20.0f;
    public static final float SIZE_460 = 460.0f;
    public static final float LARGE_VALUE_C = 499140.0f;
    public static final float LARGE_VALUE_D = 1488060.0f;
    public static final float LARGE_VALUE_E = 4161960.0f;
    public static final float LIMIT_5000 = 5000.0f;
    public static final float RATIO_ONE_HALF = 1.5f;
    public static final float SIZE_FOUR = 4.0f;
    public static final float SIZE_SIXTEEN_B = 16.0f;
    public static final float SIZE_FORTY = 40.0f;
    public static final float SIZE_FIFTY = 50.0f;
    public static final float UNIT_ONE_B = 1.0f;
    public static final float SIZE_EIGHTY_FIVE = 85.0f;
    public static final float SIZE_FOUR_B = 4.0f;
    public static final int COUNT_SIX = 6;
    public static final int COUNT_FIVE = 5;
    public static final float SIZE_THREE = 3.0f;
    public static final float SIZE_SEVEN = 7.0f;
    public static final float SIZE_TWENTY_TWO = 22.0f;
    public static final int COUNT_TWO_B = 2;
    public static final int COUNT_SIX_B = 6;
    public static final int COUNT_SIX_C = 6;
    public static final int COUNT_TWO_C = 2;
    public static final float RATIO_ONE_HALF_B = 1.5f;
    public static final float RATIO_ONE_TWO = 1.2f;
    public static final int COUNT_SIX_D = 6;
    public static final float SIZE_SEVEN_B = 7.0f;
    public static final float SIZE_THIRTEEN_B = 13.0f;
    public static final float SIZE_FORTY_FIVE = 45.0f;
    public static final float SIZE_SIXTY = 60.0f;
    public static final float SIZE_THIRTY = 30.0f;
    public static final float SIZE_FIFTEEN = 15.0f;
    public static final float SIZE_TWENTY_FIVE = 25.0f;
    public static final float SIZE_THIRTY_B = 30.0f;
    public static final float SIZE_TEN_C = 10.0f;
    public static final float SIZE_THIRTY_C = 30.0f;
    public static final float SIZE_THIRTY_FIVE = 35.0f;
    public static final float SIZE_TWENTY_SEVEN = 27.0f;
    public static final float SECONDS_PER_HOUR = 3600.0f;
    public static final float SIZE_TWENTY_FIVE_B = 25.0f;
    public static final float SIZE_166 = 166.0f;
    public static final float SIZE_287 = 287.0f;
    public static final float LIMIT_100000 = 100000.0f;
    public static final float SIZE_79 = 79.0f;
    public static final float SIZE_508 = 508.0f;
    public static final float SIZE_959 = 959.0f;
    public static final float SIZE_83 = 83.0f;
    public static final float SIZE_227 = 227.0f;
    public static final float SIZE_FORTY_B = 40.0f;
    public static final float RATIO_ONE_TWO_B = 1.2f;
    public static final float SIZE_398 = 398.0f;
    public static final float SIZE_NINETEEN = 19.0f;
    public static final int COUNT_SEVEN = 7;
    public static final float SIZE_TWENTY_B = 20.0f;

    /**
     * Parses text with Float.parseFloat and falls back to 0 on any failure. "1.5" gives 1.5f,
     * while "abc" or null throws inside the try, prints the stack trace and returns 0f. A returned
     * 0 can therefore mean either a parsed zero or a failed parse.
     */
    public static float parseFloatSafe(String text) {
        float result = 0f;
        try {
            result = Float.parseFloat(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Plain float division with no guard. A zero denominator does not throw but yields an IEEE
     * result, so divide(1, 0) is Infinity and divide(0, 0) is NaN; callers must check for these
     * where they matter.
     */
    public static float divide(float numerator, float denominator) {
        return numerator / denominator;
    }
}
