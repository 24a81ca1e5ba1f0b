/*
 * Wraps a nullable error lambda and its exception as a no-argument function to run later. With no
 * lambda it does nothing.
 */
package site.zalnodor.xncontrols.api

class ChangeSexFailureTask(
    private val error: ((e: Exception)->Unit)?,
    private val e: Exception,
) : () -> Unit {
    override fun invoke() {
        error?.invoke(e)
    }
}
