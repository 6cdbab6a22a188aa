package com.torbedor.iReader.read.ui;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The second prompt of a reader who has not agreed to the privacy terms (the server's
 * "touristText2"): after the first prompts, it comes back every touristText2Time minutes, at most
 * touristText2Nums times.
 */
public class FontDialog extends MenuDialog {
    public static int touristText2Time;
    public static int touristText2Nums;
    public static String touristText2Title;
    public static String touristText2Text;
    public static String touristText2Subtext;
    public static ArrayList<String> touristText2Links;

    public FontDialog(Activity activity) {
        super(activity, touristText2Title, touristText2Text, touristText2Subtext, touristText2Links);
    }
}
