/*
 * Shows a centred spinner with optional text, either as a ProgressDialog that cannot be cancelled
 * (blocking) or as a PopupWindow over the parent view. The mode is fixed in the constructor, which
 * creates only the matching window, and both modes use the same inflated layout. show posts the
 * display onto the parent view's queue, and dismiss removes any pending post before hiding, so a
 * dismiss that comes before the post runs cancels it. dismiss also clears the text, so text must
 * be set again before each show.
 */
package org.tallario.mobime.views.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;
import org.tallario.mobime.events.ServiceRequestEvent;

public class Loader {

    private View mParentLayout;
    private Context mContext;
    /**
     * -1 means no text resource; show then hides the text view.
     */
    private int mText = -1;

    private ProgressDialog mDialog;
    private PopupWindow mPopupWindow;
    private View mLayout;
    private TextView mTextView;

    private boolean mBlocking;
    private Runnable mPendingShow;

    public Loader(Context context, View parentLayout, boolean blocking) {
        mContext = context;
        mParentLayout = parentLayout;
        mBlocking = blocking;

        setLayout();

        if (mBlocking) {
            mDialog = new ProgressDialog(context);
            // The transparent window background leaves only the inflated layout visible.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } else {
            mPopupWindow = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mLayout = inflater.inflate(R.layout.popupwindow_loader, null);
        mTextView = (TextView) mLayout.findViewById(R.id.text);

        int circleColor = Utils.getColor(mContext, R.color.loader);
        ProgressBar spinner = (ProgressBar) mLayout.findViewById(R.id.progressBar);
        // SRC_IN tints the spinner's drawable with the loader colour and keeps its shape.
        spinner.getIndeterminateDrawable().setColorFilter(circleColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * setText(-1) clears the stored text but still makes the view visible; the next show hides it
     * again because mText is -1.
     */
    public void setText(int text) {
        mText = text;
        if (mText != -1)
            mTextView.setText(mText);

        mTextView.setVisibility(View.VISIBLE);
    }

    public void show() {
        if (mText == -1)
            mTextView.setVisibility(View.GONE);
        else
            mTextView.setVisibility(View.VISIBLE);

        // Posted to the parent's queue, so it runs on the UI thread after pending work there. The
        // isShowing checks make repeated calls harmless; dismiss removes a show not yet run.
        mParentLayout.removeCallbacks(mPendingShow);
        mParentLayout.post(mPendingShow = new Runnable() {
            @Override
            public void run() {
                if (mBlocking) {
                    if (! mDialog.isShowing()) {
                        mDialog.show();
                        mDialog.setContentView(mLayout);
                    }
                } else {
                    if (! mPopupWindow.isShowing()) {
                        // Offsets of 0, 0 with CENTER centre the popup in the window that holds
                        // the parent view.
                        mPopupWindow.showAtLocation(mParentLayout, Gravity.CENTER, 0, 0);
                    }
                }
            }
        });
    }

    public void dismiss() {
        mParentLayout.removeCallbacks(mPendingShow);
        if (mBlocking) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
        // With mText reset to -1, a later show without setText displays no text.
        mTextView.setVisibility(View.GONE);
        mText = -1;
    }
    
    /**
     * Unlike toggleServiceLoader, this hides the loader even while service requests are pending.
     */
    public void toggle(boolean show) {
        if (show) {
            show();
        } else {
            dismiss();
        }
    }

    /**
     * Shows the loader, or hides it once no service requests are pending.
     */
    public void toggleServiceLoader(boolean show) {
        if (show) {
            show();
        } else if (! ServiceRequestEvent.hasPendingRequests()){
            dismiss();
        }
    }
}
