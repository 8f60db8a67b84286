package com.briveno.qiekenao.ui.switches;

import android.graphics.Rect;
import android.view.View;

/**
 * Converts source text into what the view displays, and is told when that view's focus changes.
 */
public interface TransformationMethodCompat
{
    /**
     * Returns a transformed version of the source charsequence.
     */
    public CharSequence getTransformation(CharSequence source, View view);
    
    /**
     * Called when the focus of the view changes.
     */
    public void onFocusChanged(View view, CharSequence sourceText,
            boolean focused, int direction,
            Rect previouslyFocusedRect);
}
