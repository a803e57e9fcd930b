package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A purchased plan and its credits, written by PurchaseHandler. purchaseTime holds the key the
 * plan is looked up by; email holds the purchase type ("inapp" or "subs").
 */
@Entity(tableName = "subscriptions")
public class ActiveSubscription {

    @PrimaryKey
    @NonNull
    public String orderId = "";
    public String purchaseToken;
    public long purchaseTime;
    public String productId;
    public String email;
    public int totalCredits;
    public int remainingCredits;
    public boolean cancelled;
    public boolean creditsExhausted;
}
