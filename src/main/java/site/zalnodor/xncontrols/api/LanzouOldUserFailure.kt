/*
 * Deferred task that passes the stored exception to error, if set.
 */
package site.zalnodor.xncontrols.api

class LanzouOldUserFailure (
    private val error: ((Exception) -> Unit)? = null,
    private val e: Exception
):()->Unit{
    override fun invoke() {
        error?.invoke(e)
    }
}
