package app.db;

import android.content.Context;

import androidx.room.Room;

/** Holds the app's one Room database. */
public class DatabaseClient {

    private static DatabaseClient instance;

    public final Context context;
    public final AppDatabase database;

    private DatabaseClient(Context context) {
        this.context = context;
        database = Room.databaseBuilder(context, AppDatabase.class, "art_generator.db").build();
    }

    /** One database per application (a new application, as in each Robolectric test, opens its own). */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseClient(context.getApplicationContext());
        }
        return instance;
    }
}
