/*
 * Checks that two FileLockGuards with the same name in the same folder exclude each other across
 * threads. The second guard's acquire, on another thread, must leave the latch closed for 300 ms
 * while the first holds the lock, and then open it within 5 s of the first release.
 */
package app.io;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileLockGuardTest {
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   @Test
   public void secondGuardOfTheSameNameWaitsForTheFirst() throws Exception {
      FileLockGuard first = new FileLockGuard("copy", dir.getRoot(), true);
      first.acquire();
      CountDownLatch acquired = new CountDownLatch(1);
      Thread other = new Thread(() -> {
         FileLockGuard second = new FileLockGuard("copy", dir.getRoot(), true);
         second.acquire();
         acquired.countDown();
         second.release();
      });
      other.start();
      assertFalse(acquired.await(300, TimeUnit.MILLISECONDS));
      first.release();
      assertTrue(acquired.await(5, TimeUnit.SECONDS));
      other.join();
   }
}
