/*
 * Busy flag as LiveData; postValue lets background threads set it.
 */
package com.zallerex.android.wouldyourather.common

import androidx.lifecycle.MutableLiveData

class ProgressData : MutableLiveData<Boolean>() {
    fun startProgress() = postValue(true)

    fun endProgress() = postValue(false)
}
