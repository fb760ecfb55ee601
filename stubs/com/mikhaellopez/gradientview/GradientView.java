// Stand-in for GradientView (com.mikhaellopez:gradientview): a view filled with a linear gradient.
package com.mikhaellopez.gradientview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {
    public enum GradientDirection {
        LEFT_TO_RIGHT(1), RIGHT_TO_LEFT(2), TOP_TO_BOTTOM(3), BOTTOM_TO_TOP(4);
        private final int value;
        GradientDirection(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    private final Paint paint = new Paint();
    private int start, end;
    private GradientDirection direction = GradientDirection.LEFT_TO_RIGHT;

    public GradientView(Context context, AttributeSet attrs) { super(context, attrs); }

    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; invalidate(); }
    public int getEnd() { return end; }
    public void setEnd(int end) { this.end = end; invalidate(); }
    public GradientDirection getDirection() { return direction; }
    public void setDirection(GradientDirection direction) { this.direction = direction; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        switch (direction) {
            case LEFT_TO_RIGHT: x1 = w; break;
            case RIGHT_TO_LEFT: x0 = w; break;
            case TOP_TO_BOTTOM: y1 = h; break;
            case BOTTOM_TO_TOP: y0 = h; break;
        }
        paint.setShader(new LinearGradient(x0, y0, x1, y1, start, end, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
    }
}
