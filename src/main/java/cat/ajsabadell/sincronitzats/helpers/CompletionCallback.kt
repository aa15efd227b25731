package cat.ajsabadell.sincronitzats.helpers

/**
 * A fun interface, so callers may pass a lambda.
 */
fun interface CompletionCallback {
    fun onCompletion(arg: Any?)
}
