package xw.fin.imageutil

/**
 * Shared do-nothing callback for call sites that require a completion action.
 */
object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
