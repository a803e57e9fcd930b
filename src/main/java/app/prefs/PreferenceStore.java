package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.ai.art.generator.R;

/** The app's shared preferences and the values its screens read from them. */
public class PreferenceStore {

    public final SharedPreferences sharedPreferences;
    public final SharedPreferences.Editor editor;
    public final Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /** The user's JSON that UserSyncer.UserUploadTask stores under "user_details"; empty when none. */
    public String getUserJson() {
        return sharedPreferences.getString("user_details", "");
    }

    /** The free credits left without a plan. */
    public int getCreditCount() {
        return sharedPreferences.getInt("default_credit_count",
                context.getResources().getInteger(R.integer.default_free_credit_count));
    }
}
