// Stand-in for io.github.krtkush.lineartimer.LinearTimer: counts a duration on the main looper, ticking a listener and a LinearTimerView.
package io.github.krtkush.lineartimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LinearTimer {
    public static final int COUNT_DOWN_TIMER = 1, COUNT_UP_TIMER = 2;
    private static final long FRAME_MS = 40;

    public interface TimerListener {
        void animationComplete();
        void timerTick(long tickUpdateInMillis);
        void onTimerReset();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = this::step;
    private final LinearTimerView view;
    private final long duration, interval;
    private final TimerListener listener;
    private final int countType;
    private LinearTimerStates state = LinearTimerStates.INITIALIZED;
    private long elapsed, nextTick, last;

    private LinearTimer(Builder b) {
        view = b.view;
        duration = b.duration;
        listener = b.listener;
        countType = b.countType;
        interval = b.interval;
    }

    public LinearTimerStates getState() { return state; }

    public void startTimer() {
        handler.removeCallbacks(step);
        elapsed = 0;
        nextTick = interval;
        if (view != null) view.setProgress(0);
        tick(0);
        run();
    }

    public void restartTimer() {
        if (listener != null) listener.onTimerReset();
        startTimer();
    }

    public void pauseTimer() {
        if (state != LinearTimerStates.ACTIVE) return;
        handler.removeCallbacks(step);
        elapsed = Math.min(duration, elapsed + SystemClock.uptimeMillis() - last);
        state = LinearTimerStates.PAUSED;
    }

    public void resumeTimer() {
        if (state == LinearTimerStates.PAUSED) run();
    }

    private void run() {
        state = LinearTimerStates.ACTIVE;
        last = SystemClock.uptimeMillis();
        handler.postDelayed(step, FRAME_MS);
    }

    private void tick(long count) {
        if (listener != null && interval > 0) listener.timerTick(countType == COUNT_UP_TIMER ? count : duration - count);
    }

    private void step() {
        long now = SystemClock.uptimeMillis();
        elapsed = Math.min(duration, elapsed + now - last);
        last = now;
        if (view != null) view.setProgress(duration > 0 ? (float) elapsed / duration : 1);
        while (interval > 0 && nextTick <= elapsed) {
            tick(nextTick);
            nextTick += interval;
        }
        if (elapsed < duration) {
            handler.postDelayed(step, FRAME_MS);
        } else {
            state = LinearTimerStates.COMPLETE;
            if (listener != null) listener.animationComplete();
        }
    }

    public static class Builder {
        private LinearTimerView view;
        private long duration, interval;
        private TimerListener listener;
        private int countType;

        public Builder linearTimerView(LinearTimerView view) { this.view = view; return this; }
        public Builder duration(long duration) { this.duration = duration; return this; }
        public Builder timerListener(TimerListener listener) { this.listener = listener; return this; }
        public Builder getCountUpdate(int countType, long intervalMs) { this.countType = countType; this.interval = intervalMs; return this; }
        public LinearTimer build() { return new LinearTimer(this); }
    }
}
