// Stand-in for NumberSlidingPicker (it.sephiroth): a [-] value [+] stepper.
package it.sephiroth.android.library.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {
    public interface OnNumberPickerChangeListener {
        void onProgressChanged(NumberPicker numberPicker, int progress, boolean fromUser);
        void onStartTrackingTouch(NumberPicker numberPicker);
        void onStopTrackingTouch(NumberPicker numberPicker);
    }

    private final TextView value;
    /**
     * The range is fixed at 0 to 100 with a step of 1 here, while the library reads its minimum,
     * maximum and step from XML attributes, which this stub ignores.
     */
    private int progress, minValue = 0, maxValue = 100;
    private OnNumberPickerChangeListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        value = new TextView(context);
        value.setGravity(Gravity.CENTER);
        value.setText("0");
        addView(button("-", -1));
        addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button("+", 1));
    }

    private Button button(String label, int step) {
        Button b = new Button(getContext());
        b.setText(label);
        b.setOnClickListener(v -> {
            if (listener != null) listener.onStartTrackingTouch(this);
            set(progress + step, true);
            if (listener != null) listener.onStopTrackingTouch(this);
        });
        return b;
    }

    private void set(int p, boolean fromUser) {
        p = Math.max(minValue, Math.min(maxValue, p));
        if (p == progress) return;
        progress = p;
        value.setText(String.valueOf(p));
        if (listener != null) listener.onProgressChanged(this, p, fromUser);
    }

    public int getProgress() { return progress; }
    public void setProgress(int p) { set(p, false); }
    public void setNumberPickerChangeListener(OnNumberPickerChangeListener l) { listener = l; }
}
