package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for full-screen backgrounds; its scaling comes from the layout's scaleType.
 */
public class ScalableImageView extends ImageView {

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
