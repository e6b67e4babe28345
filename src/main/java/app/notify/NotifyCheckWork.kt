package app.notify

import H.w_2
import H.x_2
import com.ajdnikov.anzilock.NotifyWorker

class NotifyCheckWork(
    private val worker: NotifyWorker,
) {
    /**
     * Returns whichever branch's result runs, typed as Any for callers.
     */
    suspend fun run(): Any = run {
        val ctx = worker.applicationContext

        // Policy is evaluated against the application context.
        if (NotifyPolicy.shouldNotify(ctx)) {
            x_2()
        } else {
            w_2()
        }
    }
}
