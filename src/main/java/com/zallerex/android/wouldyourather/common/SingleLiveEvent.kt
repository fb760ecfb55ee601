package com.zallerex.android.wouldyourather.common

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/** LiveData that hands each set value to one observer once (not again on re-subscription). */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val unhandled = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { value -> if (unhandled.compareAndSet(true, false)) observer.onChanged(value) })
    }

    override fun setValue(value: T?) {
        unhandled.set(true)
        super.setValue(value)
    }

    /** Each posted event is delivered (LiveData.postValue would keep only the last of quick posts). */
    override fun postValue(value: T?) {
        Handler(Looper.getMainLooper()).post { setValue(value) }
    }
}
