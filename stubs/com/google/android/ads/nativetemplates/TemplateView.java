package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the native ad template view: it shows a plain "Ad" label for the ad it is given.
 */
public class TemplateView extends FrameLayout {

    private final TextView label;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText("Ad");
        label.setVisibility(GONE);
        addView(label);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * Only shows the label; the library fills its views from the ad.
     */
    public void setNativeAd(NativeAd ad) {
        label.setVisibility(VISIBLE);
    }
}
