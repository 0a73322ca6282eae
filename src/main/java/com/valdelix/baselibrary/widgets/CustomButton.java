/*
 * Button that uses its background picture as its look and darkens it while pressed. Each drawable
 * state change sets or clears a multiply colour filter on the background.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 以背景图片作为外观的按钮, 按下时背景变暗
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable bg = getBackground();
        // MULTIPLY with grey 0x88 scales each colour channel by 136/255, a little over half.
        // Passing null removes the filter once the finger lifts. With no background there is
        // nothing to tint.
        if (bg != null) {
            // mutate so the dimming does not reach other views sharing the same picture
            bg.mutate().setColorFilter(isPressed() ? new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY) : null);
        }
    }
}
