/*
 * Deferred action that hands a stored exception to an optional error lambda.
 */
package site.zalnodor.xncontrols.api

internal class FindPwdFailureAction(private val error: ((Exception) -> Unit)?, private val e: Exception) : () -> Unit {
    override fun invoke() {
        error?.invoke(e)
    }
}
