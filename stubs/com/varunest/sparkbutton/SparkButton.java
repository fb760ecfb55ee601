// Stand-in for SparkButton (com.varunest:sparkbutton 1.0.x): a checkable image that toggles and pops on click.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;
    private SparkEventListener listener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) setImageResource(android.R.drawable.btn_star);
        setOnClickListener(v -> {
            setChecked(!checked);
            boolean state = checked;
            // Without a listener this stub returns before the pop animation, unlike the library,
            // which animates each click whether a listener is set or not.
            if (listener == null) return;
            listener.onEvent(this, state);
            listener.onEventAnimationStart(this, state);
            animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction(() ->
                    animate().scaleX(1f).scaleY(1f).setDuration(120).withEndAction(() ->
                            listener.onEventAnimationEnd(this, state)));
        });
    }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    public void setEventListener(SparkEventListener l) { listener = l; }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED) : state;
    }
}
