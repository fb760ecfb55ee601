// Stand-in for Toasty (com.prathameshmore:toastylibrary): coloured toasts.
package com.prathameshmore.toastylibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private final Context context;

    public Toasty(Context context) { this.context = context; }

    public void successToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFF388E3C); }
    public void infoToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFF1976D2); }
    public void warningToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFFF57C00); }
    public void dangerToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFFD32F2F); }
    public void primaryToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFF3F51B5); }
    public void secondaryToasty(Context c, String m, int d, int g) { show(c, m, d, g, 0xFF616161); }

    private void show(Context c, String message, int duration, int gravity, int color) {
        if (c == null) c = context;
        if (c == null) return;
        float dp = c.getResources().getDisplayMetrics().density;
        TextView v = new TextView(c);
        v.setText(message);
        v.setTextColor(Color.WHITE);
        v.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(20 * dp);
        v.setBackground(bg);
        Toast t = new Toast(c);
        t.setView(v);
        t.setDuration(duration <= Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        t.setGravity(gravity, 0, (int) (64 * dp));
        t.show();
    }
}
