package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for an outside rating view: a framework RatingBar of 5 stars, step 1.
 */
public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 5 stars, step 1, over any layout attributes.
        setNumStars(5);
        setStepSize(1);
    }
}
