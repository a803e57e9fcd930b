package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The user record: one row per device id, stored by UserSyncer and kept as JSON under
 * "user_details".
 */
@Entity(tableName = "users")
public class SubscriptionInfo {

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String deviceId;
    public String clientInfo;
    public boolean premium;
}
