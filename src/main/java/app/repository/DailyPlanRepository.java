package app.repository;

import android.content.Context;

/** Gives the sync tasks the context they open the database with. */
public class DailyPlanRepository {

    public final Context context;

    public DailyPlanRepository(Context context) {
        this.context = context;
    }
}
