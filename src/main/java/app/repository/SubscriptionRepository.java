package app.repository;

import android.content.Context;

/** Gives the sync tasks the context they open the database with. */
public class SubscriptionRepository {

    public final Context context;

    public SubscriptionRepository(Context context) {
        this.context = context;
    }
}
