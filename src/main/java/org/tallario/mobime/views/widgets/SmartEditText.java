/*
 * An EditText that reports the keyboard back press to a listener before the input method handles
 * it. It also offers helpers that set the typeface from an asset path and the text color from a
 * resource.
 */
package org.tallario.mobime.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import org.tallario.mobime.Utils;

public class SmartEditText extends EditText {

    private Context mContext;

    private OnKeyboardBackPressListener onKeyboardBackPressListener;

    public SmartEditText(Context context) {
        super(context);
        mContext = context;
    }

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setOnKeyboardBackPressListener(OnKeyboardBackPressListener eventListener) {
        onKeyboardBackPressListener = eventListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-down event triggers the listener, so one press notifies it once. The event
        // still goes to super, so the keyboard is dismissed as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != onKeyboardBackPressListener) {
                onKeyboardBackPressListener.onKeyBoardBackPress();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    public interface OnKeyboardBackPressListener {
        public abstract void onKeyBoardBackPress();
    }

    /**
     * Loads the font from the app's assets folder on every call; the path is relative to that
     * folder.
     */
    public void setTypeface(String path) {
        super.setTypeface(Typeface.createFromAsset(mContext.getAssets(), path));
    }

    /**
     * Resolves a color resource id to a color value through Utils, using the context kept at
     * construction.
     */
    public int getColor(int resource) {
        return Utils.getColor(mContext, resource);
    }

    public void setColor(int resource) {
        super.setTextColor(getColor(resource));
    }


}
