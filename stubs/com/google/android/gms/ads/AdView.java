// Stand-in for Google's ad banner, an ad service that is not rebuilt: a plain banner-sized block that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFBBDEFB);
    }

    // A banner is 50dp high, as the real one measures itself from its ad size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    public void loadAd(AdRequest adRequest) {
        // no ad service here: nothing to load
    }
}
