/*
 * Room queries for daily usage rows keyed by order id and date string; exists tests that pair, and
 * getByOrderId returns the row with the highest id, or null when there is none.
 */
package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import app.model.DailyPlan;

@Dao
public interface DailyPlanDao {

    @Query("SELECT EXISTS(SELECT 1 FROM daily_plans WHERE orderId = :orderId AND createdDate = :date)")
    boolean exists(String orderId, String date);

    @Insert
    long insert(DailyPlan plan);

    @Update
    int update(DailyPlan plan);

    @Query("SELECT * FROM daily_plans WHERE orderId = :orderId ORDER BY id DESC LIMIT 1")
    DailyPlan getByOrderId(String orderId);
}
