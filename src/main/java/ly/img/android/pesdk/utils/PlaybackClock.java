package ly.img.android.pesdk.utils;

import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock;
import java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock;

import kotlin.jvm.JvmOverloads;

import org.jetbrains.annotations.NotNull;

/***
 * This clock can be used with different play modes. In its loop mode the clock runs on the system
 * clock, otherwise it returns the position that was set manually.
 */
public final class PlaybackClock {

  /**
   * Fair ordering is used, so waiting writers are served in arrival order rather than being
   * starved by a stream of readers.
   */
  @NotNull
  public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

  // The start time of the clock range
  public long start;
  // The length of the clock range, if it is 0 or less the range has no end
  public long duration;
  // The Offset for the clock
  public long nanoOffset;
  // Start nanoTime of the clock
  public long startNanos;

  // The last set position of the clock, used while looping is disabled
  public long position;
  // Flag to enable/disable the looping of the clock
  public boolean looping;

  /**
   * Default Constructor
   */
  public PlaybackClock() {
  }

  /**
   * Calculate and return the relative current time.
   *
   * @return the current time
   */
  public final long getCurrentPosition() {
    ReadLock readlock = lock.readLock();
    readlock.lock();

    try {
      if (looping) {
        // Elapsed wall time since the last setNanoOffset, added to the offset so the clock
        // continues from the offset value.
        long nanoTime = System.nanoTime() - startNanos;
        long elapsed = nanoOffset + nanoTime;
        // This will disable the auto looping if duration is 0
        if (duration > 0) {
          // Wraps the time into the range, e.g. start 1000, duration 500 and elapsed 1300 gives
          // 1000 + 300 = 1300.
          elapsed %= duration;
        }
        return start + elapsed;
        // If looping is disabled we must limit the time range
      } else {
        if (duration > 0) {
          // Without looping the manual position is held inside [start, start + duration].
          long d = MathUtils.clamp(position, start, start + duration);
          return d;
        } else {
          // An open-ended range only has a lower bound, so positions before start return start.
          return Math.max(position, start);
        }
      }
    } finally {
      readlock.unlock();
    }
  }

  /**
   * Set a new position forces the loop mode off.
   */
  @JvmOverloads
  public final void setPosition(long position) {
    ReadLock readLock = lock.readLock();
    // Open up for writing
    int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
    for (int i = 0; i < readHoldCount; i++) {
      readLock.unlock();
    }

    // Set value
    WriteLock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      this.position = position;
      this.looping = false;
    } finally {
      // Restore read lock
      for (int i = 0; i < readHoldCount; i++) {
        // The read holds are taken again before the write lock is released; this downgrade is
        // allowed and leaves the caller with exactly the holds it had before.
        readLock.lock();
      }
      writeLock.unlock();
    }
  }

  /**
   * Set the internal range bounds.
   */
  public final void setRange(long start, long end) {
    ReadLock readLock = lock.readLock();
    // Open up for writing
    int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
    for (int i = 0; i < readHoldCount; i++) {
      readLock.unlock();
    }

    // Set value
    WriteLock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      this.start = start;
      // A duration of zero or less, for example when end is not after start, makes the range
      // open-ended in getCurrentPosition.
      this.duration = end - start;
    } finally {
      // Restore read lock
      for (int i = 0; i < readHoldCount; i++) {
        readLock.lock();
      }
      writeLock.unlock();
    }
  }

  /**
   * Expects real nanoSeconds offset from zero. The system clock will be set to given time
   */
  public final void setNanoOffset(long nanoOffset) {
    // The time is read before taking the lock, so time spent waiting for the lock still counts as
    // elapsed.
    long nowNanos = System.nanoTime();

    ReadLock readLock = lock.readLock();
    // Open up for writing
    int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
    for (int i = 0; i < readHoldCount; i++) {
      readLock.unlock();
    }

    // Set value
    WriteLock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      this.startNanos = nowNanos;
      this.nanoOffset = nanoOffset;
    } finally {
      // Restore read lock
      for (int i = 0; i < readHoldCount; i++) {
        readLock.lock();
      }
      writeLock.unlock();
    }
  }

  /**
   * Set a new position as internal timestamp and restart the system clock from it.
   */
  public final void setPositionAndRestart(long position) {
    ReadLock readLock = lock.readLock();
    // Open up for writing
    int readHoldCount = lock.getWriteHoldCount() == 0 ? lock.getReadHoldCount() : 0;
    for (int i = 0; i < readHoldCount; i++) {
      readLock.unlock();
    }

    // Set value
    WriteLock writeLock = lock.writeLock();
    writeLock.lock();
    try {
      this.position = position;
      // This re-enters the write lock already held here; because getWriteHoldCount is nonzero,
      // setNanoOffset releases no read holds. The looping flag is left unchanged.
      setNanoOffset(position);
    } finally {
      // Restore read lock
      for (int i = 0; i < readHoldCount; i++) {
        readLock.lock();
      }
      writeLock.unlock();
    }
  }

}
