// Stand-in for SparkButton's event listener (com.varunest:sparkbutton 1.0.x).
package com.varunest.sparkbutton;

import android.widget.ImageView;

public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);
    void onEventAnimationEnd(ImageView button, boolean buttonState);
    void onEventAnimationStart(ImageView button, boolean buttonState);
}
