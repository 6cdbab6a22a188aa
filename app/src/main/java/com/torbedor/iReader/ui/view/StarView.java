package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/** A read-only row of stars: the rating out of the given number of stars. */
public class StarView extends RatingBar2 {

    private int mStars = 5;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEditable(false);
    }

    /** A rating out of {@code max} (a user's vote of 1 to 5 out of 5), shown in five stars. */
    public void setRating(float max, int rating) {
        setRating(Math.round(rating * mStars / Math.max(1f, max)));
    }
}
