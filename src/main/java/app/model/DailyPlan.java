package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One day's usage of a plan: a row per order id and date, made by PlanSyncer.
 */
@Entity(tableName = "daily_plans")
public class DailyPlan {

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String orderId;
    public long dailyLimit;
    public boolean limitReached;
    public String createdDate;
    public String createdTime;
    public String updatedDate;
    public String updatedTime;
}
