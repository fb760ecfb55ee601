// Stand-in for com.github.basshelal.unsplashpicker.presentation.PhotoSize: which of a photo's urls is shown.
package com.github.basshelal.unsplashpicker.presentation

import com.github.basshelal.unsplashpicker.data.UnsplashUrls

enum class PhotoSize {
    THUMB, SMALL, REGULAR, FULL;

    fun url(urls: UnsplashUrls): String? = when (this) {
        THUMB -> urls.thumb
        SMALL -> urls.small
        REGULAR -> urls.regular
        FULL -> urls.full
    }
}
