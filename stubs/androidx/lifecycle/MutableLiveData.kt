// Stand-in for AndroidX Lifecycle's MutableLiveData (an AAR here): holds the last value set.
package androidx.lifecycle

class MutableLiveData<T> {
    private var value: T? = null

    /**
     * This stores the value only, unlike LiveData, which checks for the main thread and notifies
     * active observers.
     */
    fun setValue(value: T) {
        this.value = value
    }

    fun getValue(): T? = value
}
