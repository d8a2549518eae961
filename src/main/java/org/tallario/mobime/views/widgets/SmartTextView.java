/*
 * A TextView that keeps the Context it was built with, so callers can load a font from the app's
 * assets by file name and set the text color from a color resource id through Utils.getColor. Each
 * constructor forwards to the matching TextView constructor and stores that Context.
 */
package org.tallario.mobime.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import org.tallario.mobime.Utils;

public class SmartTextView extends TextView {

    private Context mContext;

    public SmartTextView(Context context) {
        super(context);
        mContext = context;
    }

    public SmartTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmartTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
    }

    /**
     * Builds a new Typeface from the assets on every call, with no caching, then applies it
     * through the TextView overload.
     */
    public void setTypeface(String fontName) {
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontName);
        super.setTypeface(typeface);
    }

    public int getColor(int colorId) {
        return Utils.getColor(mContext, colorId);
    }

    public void setColor(int colorId) {
        super.setTextColor(getColor(colorId));
    }
}
