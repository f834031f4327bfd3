package com.drarara.android.commons;

/**
 * Static styleable fields collected from R. Each array holds the attribute ids in R's order, so
 * the index of an attribute in a TypedArray is its position here.
 */
public final class Styleables {
    /** 0: majorWeight, 1: minorWeight, 2: majorHeight. */
    public static final int[] WeightedLinearLayout = R.styleable.WeightedLinearLayout;
}
