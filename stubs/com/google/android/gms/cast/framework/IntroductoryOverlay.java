package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.MediaRouteButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Cast framework (IntroductoryOverlay): no cast device here. show() puts a
 * caption over the top right of the activity (where the cast button sits); a tap on it dismisses
 * it. A single-time overlay is shown once per install (remembered in shared preferences).
 */
public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final Activity activity;
    private final String titleText;
    private final boolean singleTime;
    private final OnOverlayDismissedListener listener;
    private TextView caption;

    private IntroductoryOverlay(Builder builder) {
        this.activity = builder.activity;
        this.titleText = builder.titleText;
        this.singleTime = builder.singleTime;
        this.listener = builder.listener;
    }

    public void show() {
        if (caption != null) {
            return;
        }
        if (singleTime) {
            SharedPreferences shown = activity.getSharedPreferences("introductory_overlay", Context.MODE_PRIVATE);
            if (shown.getBoolean(String.valueOf(titleText), false)) {
                return;
            }
            shown.edit().putBoolean(String.valueOf(titleText), true).apply();
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        caption = new TextView(activity);
        caption.setText(titleText);
        caption.setTextColor(Color.WHITE);
        caption.setBackgroundColor(0xcc000000);
        caption.setPadding(24, 16, 24, 16);
        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) {
                    listener.onOverlayDismissed();
                }
            }
        });
        content.addView(caption, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void remove() {
        if (caption != null && caption.getParent() != null) {
            ((ViewGroup) caption.getParent()).removeView(caption);
        }
        caption = null;
    }

    public static class Builder {

        private final Activity activity;
        private String titleText;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, MediaRouteButton button) {
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
