/*
 * Holds the shared state of one speed test in plain public fields that the monitor thread, the
 * download routines and the speed screen read and write. reset() clears the counters and flags and
 * either empties the speed history or creates it; maxRetries and lastDownloaded keep their values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SpeedSample
{
  public int totalBytes;
  public long speed = 0L;
  public long lastSpeed = 0L;
  public long averageSpeed = 0L;
  public long downloadedBytes = 0L;
  public long lastDownloaded = 0L;
  public int progressPercent = 0;
  public int statusCode = 0;
  public boolean finished = false;
  public boolean stopRequested = false;
  public int retryCount;
  public List<Long> speedHistory = null;
  public int maxRetries = 30;

  /**
   * This must run before a test, because speedHistory starts as null and the monitor appends to it
   * and divides by its size. lastDownloaded is not cleared here, but the monitor overwrites it at
   * the start of each cycle.
   */
  public void reset()
  {
    this.averageSpeed = 0L;
    this.speed = 0L;
    this.lastSpeed = 0L;
    this.totalBytes = 0;
    this.downloadedBytes = 0L;
    this.statusCode = 0;
    this.progressPercent = 0;
    this.finished = false;
    this.stopRequested = false;
    this.retryCount = 0;
    if (this.speedHistory != null)
      this.speedHistory.clear();
    else
      this.speedHistory = new ArrayList<Long>();
  }


}
