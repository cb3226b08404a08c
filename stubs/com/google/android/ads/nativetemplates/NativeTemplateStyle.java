package com.google.android.ads.nativetemplates;

/**
 * Stand-in for the native template's style.
 */
public class NativeTemplateStyle {

    /** The style builder. */
    public static class Builder {
        /**
         * This builder has no style setters, unlike the library's.
         */
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
