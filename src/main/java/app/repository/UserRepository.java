package app.repository;

import android.content.Context;

/** Gives the sync tasks the context they open the database with. */
public class UserRepository {

    public final Context context;

    public UserRepository(Context context) {
        this.context = context;
    }
}
