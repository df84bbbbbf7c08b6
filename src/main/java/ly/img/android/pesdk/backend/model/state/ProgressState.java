package ly.img.android.pesdk.backend.model.state;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * For this state the {@link #updateProgress(long, long)} can be used to report export progress.
 */
public class ProgressState extends ImglyState {

    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds the stored progress samples in a sorted set, always accessed while synchronised on
     * this object.
     */
    public final ly.img.android.pesdk.utils.p progressData;

    public ProgressState() {
        new AtomicBoolean(false);
        ly.img.android.pesdk.utils.p data = new ly.img.android.pesdk.utils.p();
        data.a = new TreeSet<>();
        progressData = data;
        // The task instance is created but never scheduled.
        new ThreadUtils.ThreadTask() {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Use this method to update the progress of the current export.
     * A sample that is not above all stored samples is dropped.
     *
     * @param value the value. must be higher than 0 and between 0 and maxValue
     * @param maxValue the maximum value must be over 0.
     */
    public final void updateProgress(long value, long maxValue) {
        ly.img.android.pesdk.utils.p progressData = this.progressData;
        // Leaving through break update skips storing the sample but still fires EXPORT_PROGRESS.
        update:
        synchronized (progressData) {

            ly.img.android.pesdk.utils.p.a entry = new ly.img.android.pesdk.utils.p.a();
            entry.a = new BigDecimal(maxValue);
            entry.b = new BigDecimal(value);

            // The sample set is rebuilt as a copy and then swapped in, so the stored set is never
            // left half changed.
            TreeSet<ly.img.android.pesdk.utils.p.a> lessRatioCollectionsTmp = new TreeSet<>(progressData.a);

            ArrayList<ly.img.android.pesdk.utils.p.a> fromList = new ArrayList<>();

            for (ly.img.android.pesdk.utils.p.a newEntry : lessRatioCollectionsTmp) {
                MathContext context = ly.img.android.pesdk.utils.p.b;
                // Each ratio is a divided by b, that is maxValue over value; a zero value makes
                // the division throw.
                BigDecimal newEntryRatio = newEntry.a.divide(newEntry.b, context);
                BigDecimal entryRatio = entry.a.divide(entry.b, context);
                BigDecimal maxRatio = newEntryRatio.max(entryRatio);
                // A stored sample is dropped only when the new ratio is strictly smaller; the
                // first stored sample that is not greater aborts the whole update.
                if (maxRatio.equals(newEntryRatio) && !maxRatio.equals(entryRatio)) {
                    fromList.add(newEntry);
                    continue;
                }
                // okay here the new is not higher
                break update;
            }

            lessRatioCollectionsTmp.removeAll(fromList);

            lessRatioCollectionsTmp.add(entry);
            progressData.a = lessRatioCollectionsTmp;
        }
        dispatchEvent("ProgressState.EXPORT_PROGRESS", false);
    }

    /**
     * Marks the export as finished and clears the collected progress samples.
     */
    public final synchronized void reset() {
        // Runs only when finished was true, so a second reset neither fires EXPORT_FINISH again
        // nor clears the samples again.
        if (finished.compareAndSet(true, false)) {
            dispatchEvent("ProgressState.EXPORT_FINISH", false);
            ly.img.android.pesdk.utils.p data = progressData;
            synchronized (data) {
                data.a.clear();
            }
        }
    }

}
