// Stand-in for DoubleTapLikeView (com.brouding): a FrameLayout reporting single and double taps.
package com.brouding.doubletaplikeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DoubleTapLikeView extends FrameLayout {
    public interface OnTapListener {
        void onDoubleTap(View view);
        void onTap();
    }

    private OnTapListener listener;
    private final GestureDetector detector;

    public DoubleTapLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }
            @Override public boolean onSingleTapConfirmed(MotionEvent e) { if (listener != null) listener.onTap(); return true; }
            @Override public boolean onDoubleTap(MotionEvent e) { if (listener != null) listener.onDoubleTap(DoubleTapLikeView.this); return true; }
        });
    }

    public void setOnTapListener(OnTapListener l) { listener = l; }

    @Override
    public boolean onTouchEvent(MotionEvent e) { return detector.onTouchEvent(e); }
}
