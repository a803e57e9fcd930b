/*
 * Declares the Room database over the user, plan and daily usage tables, with one DAO each; Room
 * generates the implementations from these abstract methods.
 */
package app.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.model.ActiveSubscription;
import app.model.DailyPlan;
import app.model.SubscriptionInfo;

@Database(entities = {SubscriptionInfo.class, ActiveSubscription.class, DailyPlan.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDao userDao();

    public abstract SubscriptionDao subscriptionDao();

    public abstract DailyPlanDao dailyPlanDao();
}
