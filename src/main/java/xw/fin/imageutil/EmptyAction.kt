/*
 * Shared no-op action for any place expecting a () -> Unit callback.
 */
package xw.fin.imageutil

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
