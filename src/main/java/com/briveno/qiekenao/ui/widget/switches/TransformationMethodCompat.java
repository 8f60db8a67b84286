/*
 * Contract for turning a view's source text into the text it displays, plus a hook told when that
 * view's focus changes.
 */
package com.briveno.qiekenao.ui.widget.switches;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethodCompat
{
    public CharSequence getTransformation(CharSequence source,
            View view);
    
    public void onFocusChanged(View view,
            CharSequence sourceText,
            boolean focused,
            int direction,
            Rect previouslyFocusedRect);
}
