/*
 * Linear layout that sizes itself from screen dimensions, with three float attributes read once in
 * the constructor. When both weights are positive, onMeasure forces the width to a fraction of the
 * screen width, the minor weight in portrait and the major one otherwise. When the parent gives an
 * AT_MOST height and the result is taller than the major-height fraction of the screen, the layout
 * is measured a second time at exactly that cap.
 */
package com.drarara.android.commons.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.drarara.android.commons.Styleables;

public class WeightedLinearLayout extends LinearLayout {
    /**
     * A value of zero leaves the matching feature off, which is also the state when built without
     * attributes.
     */
    private float mMajorWeight = 0.0f;
    private float mMinorWeight = 0.0f;
    private float mMajorHeight = 0.0f;

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // obtain the all the attributes that are set.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    Styleables.WeightedLinearLayout);

            // Only attributes actually present are visited; each index is that attribute's
            // position in Styleables.WeightedLinearLayout.
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = a.getIndex(i);
                
                // 0: major weight, 1: minor weight, 2: major height
                if (attr == 0) {
                    mMajorWeight = a.getFloat(attr, mMajorWeight);
                } else if (attr == 1) {
                    mMinorWeight = a.getFloat(attr, mMinorWeight);
                } else if (attr == 2) {
                    mMajorHeight = a.getFloat(attr, mMajorHeight);
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        
        if (mMinorWeight > 0 && mMajorWeight > 0) {
            int widthMode = MeasureSpec.EXACTLY;
            int newWidth;
            
            // A square screen counts as landscape and uses the major weight.
            boolean portrait = widthPixels < metrics.heightPixels;
            // Example: widthPixels 720 in portrait with mMinorWeight 0.9 gives an exact width of
            // 648.
            newWidth = (int) (widthPixels * (portrait ? mMinorWeight : mMajorWeight));
            widthSpec = MeasureSpec.makeMeasureSpec(newWidth, widthMode);
        }
        
        super.onMeasure(widthSpec, heightSpec);
        
        boolean measureAgain = false;
        int heightMode = MeasureSpec.getMode(heightSpec);
        int measuredHeight = getMeasuredHeight();
        
        // Example: heightPixels 1280 and mMajorHeight 0.5 give a cap of 640; a first measure of
        // 800 triggers a second pass at exactly 640, while EXACTLY or UNSPECIFIED parents are
        // measured only once.
        if (heightMode == MeasureSpec.AT_MOST && mMajorHeight > 0 
        		&& measuredHeight > heightPixels * mMajorHeight) {
            heightSpec = MeasureSpec.makeMeasureSpec((int)(heightPixels * mMajorHeight), MeasureSpec.EXACTLY);
            measureAgain = true;
        }
        
        if (measureAgain) {
        	super.onMeasure(widthSpec, heightSpec);
        }
    }
}
