package app.utils

import androidx.lifecycle.MutableLiveData

/**
 * Skips values equal to the current one, so observers see no repeats.
 */
class DistinctLiveData<T> : MutableLiveData<T>() {
    // A posted value is compared when it is dispatched: LiveData hands the latest one to setValue.
    override fun postValue(value: T?) {
        super.postValue(value)
    }

    override fun setValue(value: T?) {
        if (value != this.value ) {
            super.setValue(value)
        }
    }
}
