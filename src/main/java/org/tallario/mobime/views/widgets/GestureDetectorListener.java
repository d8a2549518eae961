/*
 * Adapts GestureDetector.OnGestureListener into six one-method listeners, one per gesture, and
 * each is set on its own. Every callback forwards to its listener if one is set. Otherwise the
 * void callbacks do nothing and the boolean ones return false, reporting the gesture as not
 * handled.
 */
package org.tallario.mobime.views.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorListener implements GestureDetector.OnGestureListener  {
    public interface OnDownGestureListener {
        boolean onDown(MotionEvent e);
    }
    private OnDownGestureListener onDownGestureListener;

    /**
     * Each setter replaces any earlier listener for that gesture; passing null turns the gesture
     * off.
     */
    public void setOnDownGestureListener(OnDownGestureListener listener) {
        this.onDownGestureListener = listener;
    }

    public interface OnShowPressGestureListener {
        void onShowPress(MotionEvent e);
    }
    private OnShowPressGestureListener onShowPressGestureListener;

    public void setOnShowPressGestureListener(OnShowPressGestureListener listener) {
        this.onShowPressGestureListener = listener;
    }

    public interface OnSingleTapUpGestureListener {
        boolean onSingleTapUp(MotionEvent e);
    }
    private OnSingleTapUpGestureListener onSingleTapUpGestureListener;

    public void setOnSingleTapUpGestureListener(OnSingleTapUpGestureListener listener) {
        this.onSingleTapUpGestureListener = listener;
    }

    public interface OnScrollGestureListener {
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }
    private OnScrollGestureListener onScrollGestureListener;

    public void setOnScrollGestureListener(OnScrollGestureListener listener) {
        this.onScrollGestureListener = listener;
    }

    public interface OnLongPressGestureListener {
        void onLongPress(MotionEvent e);
    }
    private OnLongPressGestureListener onLongPressGestureListener;

    public void setOnLongPressGestureListener(OnLongPressGestureListener listener) {
        this.onLongPressGestureListener = listener;
    }

    public interface OnFlingGestureListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
    private OnFlingGestureListener onFlingGestureListener;

    public void setOnFlingGestureListener(OnFlingGestureListener listener) {
        this.onFlingGestureListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector reports this value as the result for the down event; with no listener
        // set it is false.
        return onDownGestureListener != null ? onDownGestureListener.onDown(e) : false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (onShowPressGestureListener != null) onShowPressGestureListener.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // GenericListFragment.onSingleTapUp fits this slot; with no listener set, the tap is
        // reported as not handled.
        return onSingleTapUpGestureListener != null ? onSingleTapUpGestureListener.onSingleTapUp(e) : false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY pass through unchanged; GestureDetector gives them as the
        // movement since the last scroll event, old position minus new.
        return onScrollGestureListener != null ? onScrollGestureListener.onScroll(e1, e2, distanceX, distanceY) :false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (onLongPressGestureListener != null) onLongPressGestureListener.onLongPress(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities pass through as GestureDetector gives them, in pixels per second along each
        // axis.
        return onFlingGestureListener != null ? onFlingGestureListener.onFling(e1, e2, velocityX, velocityY) : false;
    }
}
