package com.torbedor.iReader.recommend.bean;

import java.text.DecimalFormat;

/** Shared formatting of the numbers shown with books and rewards. */
public class NovelItemExt {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** 9999 stays "9999"; from 10000 on in 万 with at most one decimal ("1.2万"). */
        public String formatNumber(int number) {
            if (number < 10000) {
                return String.valueOf(number);
            }
            return new DecimalFormat("0.#").format(number / 10000.0) + "万";
        }
    }
}
