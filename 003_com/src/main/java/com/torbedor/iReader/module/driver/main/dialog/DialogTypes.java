/*
 * Holds five integer type codes, 0 through 4, each with one static predicate that tests an int for
 * equality with it. Any other value makes every predicate return false.
 */
package com.torbedor.iReader.module.driver.main.dialog;

public class DialogTypes {

    public final static int TYPE_ONE = 1;
    public final static int TYPE_TWO = 2;
    public final static int TYPE_THREE = 3;
    public final static int TYPE_FOUR = 4;
    public final static int TYPE_ZERO = 0;

    public static boolean isTypeOne(int type) {
        return type == TYPE_ONE;
    }

    public static boolean isTypeThree(int type) {
        return type == TYPE_THREE;
    }

    public static boolean isTypeTwo(int type) {
        return type == TYPE_TWO;
    }

    public static boolean isTypeFour(int type) {
        return type == TYPE_FOUR;
    }

    public static boolean isTypeZero(int type) {
        return type == TYPE_ZERO;
    }
}
