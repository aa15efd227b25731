package cat.ajsabadell.sincronitzats.helpers

/**
 * arg defaults to null, so onCompletion() may be called bare.
 */
interface CompletionCallback {
    fun onCompletion(arg: Any? = null)
}
