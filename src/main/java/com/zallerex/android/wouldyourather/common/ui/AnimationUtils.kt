/*
 * Fades views in or out by animating their alpha property over fixed or caller-given durations.
 * Each call builds a one-animator AnimatorSet that starts either immediately or after a delay.
 */
package com.zallerex.android.wouldyourather.common.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

class AnimationUtils {

    companion object {
        /**
         * Starts from alpha 0 at once, so a visible view jumps to transparent before fading in
         * over 800 ms.
         */
        fun fadeIn(view: View) {
            view.visibility = View.VISIBLE
            val duration: Long = 800

            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            fadeIn.duration = duration

            val fadeInSet = AnimatorSet()
            fadeInSet.play(fadeIn)
            fadeInSet.start()
        }

        fun fadeOut(view: View) {
            // The view stays VISIBLE after the fade; only its alpha reaches 0.
            view.visibility = View.VISIBLE
            val duration: Long = 800

            val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            fadeOut.duration = duration

            val fadeOutSet = AnimatorSet()
            // after(duration) adds a start delay, so the fade runs from 800 ms to 1600 ms after
            // the call.
            fadeOutSet.play(fadeOut).after(duration)
            fadeOutSet.start()
        }

        fun fadeInWithDelay(view: View, delay: Long) {
            // Alpha is set to 0 first so the view stays hidden during the delay instead of showing
            // at its old alpha.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            val duration: Long = 800

            val fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
            fadeIn.duration = duration

            val fadeInSet = AnimatorSet()
            fadeInSet.play(fadeIn).after(delay)
            fadeInSet.start()
        }

        fun fadeOutWithDelay(view: View, delay: Long) {
            // The delay doubles as the duration: with 1000, the fade waits 1 s and then runs for 1
            // s.
            val duration: Long = delay

            val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            fadeOut.duration = duration

            val fadeOutSet = AnimatorSet()
            fadeOutSet.play(fadeOut).after(duration)
            fadeOutSet.start()
        }

        fun fadeInAndThenOut(view: View) {
            // Timeline from the call: the fade-in runs from 420 to 1220 ms, and the fade-out runs
            // from 1000 to 2000 ms.
            AnimationUtils.fadeInWithDelay(view, 420)
            AnimationUtils.fadeOutWithDelay(view, 1000)
        }
    }
}
