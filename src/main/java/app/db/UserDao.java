package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.model.SubscriptionInfo;

@Dao
public interface UserDao {

    @Query("SELECT EXISTS(SELECT 1 FROM users WHERE deviceId = :deviceId)")
    boolean exists(String deviceId);

    @Insert
    long insert(SubscriptionInfo user);

    /**
     * Returns the number of rows changed; zero means no user has that deviceId, and nothing is
     * inserted.
     */
    @Query("UPDATE users SET premium = :premium WHERE deviceId = :deviceId")
    int updatePremium(String deviceId, boolean premium);

    @Query("SELECT * FROM users WHERE deviceId = :deviceId LIMIT 1")
    SubscriptionInfo getByDeviceId(String deviceId);
}
