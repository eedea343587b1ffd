package app.utils

import androidx.lifecycle.MutableLiveData

/**
 * Skips values equal to the current one, so observers see no repeats.
 */
class DistinctLiveData<T> : MutableLiveData<T>() {
    override fun postValue(value: T?) {
        if (value != this.value ) {
            super.postValue(value)
        }
    }

    override fun setValue(value: T?) {
        if (value != this.value ) {
            super.setValue(value)
        }
    }
}
