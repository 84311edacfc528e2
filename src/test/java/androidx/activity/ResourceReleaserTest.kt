/*
 * Tests for release and shutdownAndAwait. release must dispose each supported resource kind and
 * reject other inputs, while shutdownAndAwait must block until an executor terminates and return
 * at once for the common pool. On interrupt it must call shutdownNow once, keep waiting, and then
 * restore the caller's interrupt flag.
 */
package androidx.activity

import android.media.MediaMetadataRetriever
import java.util.concurrent.*
import kotlin.concurrent.thread
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceReleaserTest {
    @Test fun releasesEachType() {
        var closed = false
        release(AutoCloseable { closed = true })
        val exec = Executors.newSingleThreadExecutor()
        var ran = false
        // ran becomes true only if release waits for the 50 ms task to finish, not just shuts the
        // executor down.
        exec.execute { Thread.sleep(50); ran = true }
        release(exec)
        val array = RuntimeEnvironment.getApplication().obtainStyledAttributes(intArrayOf())
        release(array)
        var released = false
        release(object : MediaMetadataRetriever() { override fun release() { released = true } })
        assertTrue(closed && ran && exec.isTerminated && released)
        // Using a recycled TypedArray throws, which shows that release recycled it.
        assertThrows(RuntimeException::class.java) { array.length() }
    }

    @Test fun rejectsNullAndUnknownTypes() {
        for (owned in listOf(null, "")) assertThrows(IllegalArgumentException::class.java) { release(owned) }
    }

    @Test fun returnsAtOnceForCommonPool() {
        assertFalse(thread { shutdownAndAwait(ForkJoinPool.commonPool()) }.apply { join(5000) }.isAlive)
    }

    @Test fun firstInterruptEscalatesThenWaitsAndRestoresFlag() {
        val caller = Thread.currentThread()
        var nows = 0
        val exec = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun shutdownNow() = super.shutdownNow().also { nows++ }
        }
        // Interrupting the caller again mid-wait checks that shutdownNow is not repeated.
        exec.execute { try { Thread.sleep(9000) } catch (e: InterruptedException) { caller.interrupt(); Thread.sleep(99) } }
        caller.interrupt()
        shutdownAndAwait(exec)
        // Thread.interrupted also clears the flag, so it cannot carry into later tests.
        assertTrue(exec.isTerminated && Thread.interrupted() && nows == 1)
    }
}
