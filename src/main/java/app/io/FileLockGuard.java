/*
 * Serializes work on one lock file. Threads of this process share one ReentrantLock per absolute
 * path, and when file locking is on, an OS lock on the file's channel also blocks other processes.
 * acquire takes the in-process lock first, then the file lock; release closes the channel, then
 * unlocks, and must run on the acquiring thread.
 */
package app.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Guards a named lock file with an in-process lock and, optionally, an OS file lock.
 */
public class FileLockGuard {

	private static final Map<String, Lock> lockRegistry = new HashMap<String, Lock>();
	private final File lockFile;
	private final Lock lock;
	private FileChannel channel;
	private final boolean fileLocking;

	public FileLockGuard(String name, File workingDir, boolean useFileLocking) {
		this.lockFile = new File(workingDir, name + ".lck");
		this.lock = lockFor(lockFile.getAbsolutePath());
		this.fileLocking = useFileLocking;
	}

	private static Lock lockFor(String path) {
		// Synchronized so that two guards on the same path never create separate locks.
		synchronized (lockRegistry) {
			Lock lock = lockRegistry.get(path);
			if (lock == null) {
				lock = new ReentrantLock();
				lockRegistry.put(path, lock);
			}
			return lock;
		}
	}

	public void acquire() {
		lock.lock();
		if (this.fileLocking) {
			try {
				channel = new FileOutputStream(lockFile).getChannel();
				channel.lock();
			} catch (IOException e) {
				// Gives back the in-process lock before throwing, so a failed acquire leaves
				// nothing held.
				release();
				throw new IllegalStateException("Unable to grab copy lock.", e);
			}
		}
	}

	public void release() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException ignored) {
			}
		}
		lock.unlock();
	}
}
