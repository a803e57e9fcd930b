/*
 * Room access to stored plans. Lookups and both credit updates select by purchaseTime rather than
 * the orderId primary key, so several rows sharing one time can match, and an update changes them
 * all.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.model.ActiveSubscription;

@Dao
public interface SubscriptionDao {

    @Query("SELECT EXISTS(SELECT 1 FROM subscriptions WHERE orderId = :orderId)")
    boolean existsByOrderId(String orderId);

    @Query("SELECT EXISTS(SELECT 1 FROM subscriptions WHERE purchaseTime = :time)")
    boolean existsByTime(long time);

    /** type is the purchase type the plan was stored with ("inapp" or "subs"). */
    @Query("SELECT EXISTS(SELECT 1 FROM subscriptions WHERE purchaseTime = :time AND email = :type)")
    boolean existsByTimeAndProduct(long time, String type);

    /**
     * Inserting an orderId that already exists fails, since the default conflict strategy aborts.
     */
    @Insert
    long insert(ActiveSubscription subscription);

    @Update
    int update(ActiveSubscription subscription);

    /**
     * rowid DESC returns the most recently inserted row among those with the same time; null if
     * none.
     */
    @Query("SELECT * FROM subscriptions WHERE purchaseTime = :time ORDER BY rowid DESC LIMIT 1")
    ActiveSubscription getByTime(long time);

    @Query("SELECT * FROM subscriptions WHERE purchaseTime = :time AND productId = :productId LIMIT 1")
    ActiveSubscription getByTimeAndProduct(long time, String productId);

    /** Marks the plans kept under time as cancelled (or not) and sets their credits. */
    @Query("UPDATE subscriptions SET cancelled = :cancelled, remainingCredits = :credits WHERE purchaseTime = :time")
    int renewCredits(boolean cancelled, int credits, long time);

    /**
     * Returns the number of rows changed, which is zero when no plan has that time.
     */
    @Query("UPDATE subscriptions SET creditsExhausted = :exhausted, remainingCredits = :credits WHERE purchaseTime = :time")
    int updateCredits(boolean exhausted, int credits, long time);
}
