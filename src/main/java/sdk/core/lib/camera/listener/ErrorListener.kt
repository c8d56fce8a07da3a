package sdk.core.lib.camera.listener

/** The camera could not be opened or could not record. */
interface ErrorListener {
    /**
     * The listener gets no cause, only the fact that the camera failed.
     */
    fun onError()
}
