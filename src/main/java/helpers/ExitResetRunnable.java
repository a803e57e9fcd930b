package helpers;

import com.lib.art.gen.main.activity.DashboardActivity;

/** Posted on a back press: once it runs, the next back press asks again instead of exiting. */
public class ExitResetRunnable implements Runnable {
    public final DashboardActivity activity;

    public ExitResetRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
