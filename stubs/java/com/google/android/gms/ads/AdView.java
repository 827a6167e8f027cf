/*
 * Stand-in for Google Mobile Ads (play-services-ads 17.x) AdView: an ad service is not rebuilt
 * here. The banner is a plain grey box with the word "Advertisement"; loadAd loads at once and
 * reports onAdLoaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        addPlaceholder(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPlaceholder(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addPlaceholder(context);
    }

    private void addPlaceholder(Context context) {
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        TextView label = new TextView(context);
        label.setText("Advertisement");
        label.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
