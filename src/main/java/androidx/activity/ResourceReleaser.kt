package androidx.activity

import android.content.res.TypedArray
import android.media.MediaMetadataRetriever
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

/** Releases type-specific resources held by [owned]. */
fun release(owned: Any?) {
    // The first matching branch wins, so an object that is both AutoCloseable and one of the later
    // types is only closed. Null and unmatched types throw.
    when (owned) {
        is AutoCloseable -> owned.close()
        is ExecutorService -> shutdownAndAwait(owned)
        is TypedArray -> owned.recycle()
        is MediaMetadataRetriever -> owned.release()
        else -> rejectUnknown(owned)
    }
}

/**
 * Performs orderly termination of the [exec]utor, switching to shutdownNow() if the current thread
 * is interrupted during the wait, and restores the interrupt flag afterwards.
 */
fun shutdownAndAwait(exec: ExecutorService) {
    // Returns before shutdown(), so the common pool is never shut down or awaited.
    if (exec === ForkJoinPool.commonPool()) return // The common pool is left untouched.

    var terminated = exec.isTerminated
    if (!terminated) {
        exec.shutdown()
        var interrupted = false
        do {
            try {
                terminated = exec.awaitTermination(1, TimeUnit.DAYS)
            } catch (e: InterruptedException) {
                // We were interrupted but still need to ensure that the Executor is shut down
                // and terminated: upgrade to shutdownNow() and keep waiting.
                if (!interrupted) {
                    // Only the first interrupt escalates to shutdownNow(). Later interrupts just
                    // keep waiting, because the loop exits only once the executor has terminated.
                    exec.shutdownNow()
                    interrupted = true
                }
            }
        } while (!terminated)
        // termination has completed, and we were interrupted
        if (interrupted) Thread.currentThread().interrupt()
    }
}

fun rejectUnknown(owned: Any?): Unit =
    throw IllegalArgumentException()
