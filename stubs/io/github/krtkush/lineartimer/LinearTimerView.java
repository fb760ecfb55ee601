// Stand-in for io.github.krtkush.lineartimer.LinearTimerView: draws a LinearTimer's progress as a ring.
package io.github.krtkush.lineartimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinearTimerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private float progress;

    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()), stroke = side / 10;
        float left = (getWidth() - side) / 2 + stroke / 2, top = (getHeight() - side) / 2 + stroke / 2;
        box.set(left, top, left + side - stroke, top + side - stroke);
        paint.setStrokeWidth(stroke);
        // Colours and stroke are fixed here; the library's view reads them from XML attributes,
        // which this stub ignores.
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(box, 0, 360, false, paint);
        paint.setColor(0xFF3F51B5);
        canvas.drawArc(box, -90, 360 * progress, false, paint);
    }
}
