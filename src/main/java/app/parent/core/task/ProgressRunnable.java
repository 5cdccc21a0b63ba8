/*
 * Copies one download snapshot into MainActivity's progress widgets, and on the last snapshot
 * closes the dialog and drops the references so later runs do nothing.
 */
package app.parent.core.task;

import com.priberio.lxwparent.view.MainActivity;

import java.text.DecimalFormat;

/**
 * Shows a download's progress in MainActivity's progress dialog (run on the main thread).
 */
public class ProgressRunnable implements Runnable {

    private final MainActivity activity;
    private final long total;
    private final long read;
    private final boolean done;

    public ProgressRunnable(MainActivity activity, long total, long read, boolean done) {
        this.activity = activity;
        this.total = total;
        this.read = read;
        this.done = done;
    }

    @Override
    public void run() {
        // The total > 0 check avoids dividing by zero. For example, 512 of 2048 bytes sets
        // progress to 25 out of 100.
        if (activity.downloadProgressBar != null && total > 0) {
            activity.downloadProgressBar.setMax(100);
            activity.downloadProgressBar.setProgress((int) (read * 100 / total));
        }
        if (activity.downloadProgressText != null && total > 0) {
            // The % pattern makes DecimalFormat multiply by 100, so 0.25 is shown as 25%.
            activity.downloadProgressText.setText("正在下载 " + new DecimalFormat("##%").format(read / (double) total));
        }
        if (done && activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            // The fields are nulled along with the dismissal, so a snapshot arriving afterwards
            // fails the null checks above.
            activity.progressDialog = null;
            activity.downloadProgressBar = null;
            activity.downloadProgressText = null;
        }
    }
}
