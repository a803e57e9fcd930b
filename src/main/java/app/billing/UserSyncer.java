/*
 * Keeps one local user row per device, keyed by the Android ID, and mirrors it into shared
 * preferences as JSON. UserLoadTask builds a SubscriptionInfo with the device id, client info and
 * premium flag. It inserts that row, or, for a known device, updates only its premium flag when
 * loadRemote is set, then starts UserUploadTask. UserUploadTask reloads the row, stores its JSON
 * under user_details and calls the listener with the stored status and row. The tasks share the
 * outer fields user, time and api.
 */
package app.billing;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;

import java.io.IOException;
import java.io.StringWriter;

import app.db.DatabaseClient;
import app.model.SubscriptionInfo;
import app.prefs.PreferenceStore;
import app.repository.UserRepository;
import app.util.JsonUtils;

public class UserSyncer {

    public UserRepository api;
    /**
     * Holds the DAO return value from the last insert or premium update, or 0 when a known device
     * is left unchanged. It is passed to the listener as the status.
     */
    public long time = 0;
    public Activity activity;
    public UserSyncListener listener;
    public SubscriptionInfo user;
    public PreferenceStore preferences;

    public UserSyncer(Activity activity, UserSyncListener listener) {
        this.activity = activity;
        this.listener = listener;

        preferences = new PreferenceStore(activity);
    }

    public class UserLoadTask extends AsyncTask<Void, Void, Void> {
        public boolean premium;
        public boolean loadRemote;

        public UserLoadTask(boolean premium, boolean loadRemote) {
            this.premium = premium;
            this.loadRemote = loadRemote;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            user = new SubscriptionInfo();
            // The device id is the Settings.Secure android_id value, the same one UserUploadTask
            // later uses to reload the row.
            user.deviceId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            user.clientInfo = JsonUtils.getClientInfo(activity);

            user.premium = premium;
        }

        @Override
        public Void doInBackground(Void... params) {

            api = new UserRepository(activity);

            if (DatabaseClient.getInstance(activity).database.userDao().exists(user.deviceId)) {
                // For a known device only the premium flag is written, and only when loadRemote is
                // set. The other fields built in onPreExecute are not stored in that case.
                if (loadRemote)
                    time = DatabaseClient.getInstance(api.context).database.userDao().updatePremium(user.deviceId, user.premium);
                else
                    time = 0;
            } else {
                time = DatabaseClient.getInstance(api.context).database.userDao().insert(user);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (activity != null)
                new UserUploadTask().execute();
        }
    }

    public class UserUploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {

            api = new UserRepository(activity);

            String imei = Settings.Secure.getString(activity.getContentResolver(), "android_id");
            // The row read from the database replaces the object built in UserLoadTask. It is null
            // when no row exists for this device.
            user = DatabaseClient.getInstance(api.context).database.userDao().
                    getByDeviceId(imei);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            // serialize the user, or a JSON null when none was found
            Gson gson = new Gson();
            String json;
            // Gson writes JsonNull as the JSON literal null, so a missing user is stored as that
            // text rather than left absent.
            if (user == null) {
                JsonNull jsonNull = JsonNull.INSTANCE;
                StringWriter writer = new StringWriter();
                try {
                    gson.toJson(jsonNull, gson.newJsonWriter(writer));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                json = writer.toString();
            } else {
                StringWriter writer = new StringWriter();
                try {
                    gson.toJson(user, SubscriptionInfo.class, gson.newJsonWriter(writer));
                } catch (IOException e) {
                    throw new JsonIOException(e);
                }
                json = writer.toString();
            }

            preferences.editor.putString("user_details", json);
            // commit writes the preferences synchronously before the listener runs, so the
            // listener can read user_details at once.
            preferences.editor.commit();

            listener.onUserSynced(time, user);
        }
    }


    public interface UserSyncListener {
        void onUserSynced(long status, SubscriptionInfo user);
    }
}
