/*
 * Same trim bar stood upright, where the bottom end steps down and the top end steps up.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 竖直微调条: 位置 0~32, 16 为中点; 每按一下上端加一格, 下端减一格
 */
public class VerticalTrimView extends TrimView {

    public VerticalTrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        vertical = true;
    }
}
