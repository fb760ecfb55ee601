/*
 * Plays short sounds through one android.media.MediaPlayer at a time. Every play first releases
 * the current player, so a new sound cuts off the old one, and a player releases itself when it
 * finishes. The constructor tag is mapped once to the sound start plays; any tag not listed, "1"
 * included, gives sound_result_1.
 */
package com.zallerex.android.wouldyourather.common

import android.animation.ValueAnimator
import android.content.Context
import com.zallerex.android.wouldyourather.R

/** Plays the app's short sounds; [tag] picks the sound that [start] plays. */
class MediaPlayer(private val context: Context, tag: String) {
    private val tagSound = when (tag) {
        "CAMERA_SCREENSHOT_SOUND_TAG" -> R.raw.sound_camera_shutter
        "CORRECT_ANSWER_SOUND_TAG" -> R.raw.sound_correct
        "0" -> R.raw.sound_result_0
        "2" -> R.raw.sound_result_2
        "3" -> R.raw.sound_result_3
        else -> R.raw.sound_result_1
    }
    private var player: android.media.MediaPlayer? = null

    private fun play(sound: Int) {
        destroy()
        // create gives null when the sound cannot be prepared; player then stays null and the call
        // makes no sound.
        player = android.media.MediaPlayer.create(context, sound)?.apply {
            setOnCompletionListener { mp -> if (player === mp) destroy() }
            start()
        }
    }

    fun playCaptureSound() = play(R.raw.sound_camera_shutter)

    fun playCorrectSound() = play(R.raw.sound_correct)

    fun playWrongSound() = play(R.raw.sound_wrong)

    fun start() = play(tagSound)

    fun fadeInOrOutAudio(duration: Long, fadeOut: Boolean) {
        ValueAnimator.ofFloat(if (fadeOut) 1f else 0f, if (fadeOut) 0f else 1f).apply {
            this.duration = duration
            addUpdateListener { val v = it.animatedValue as Float; player?.setVolume(v, v) }
            start()
        }
    }

    fun destroy() {
        player?.release()
        player = null
    }
}
