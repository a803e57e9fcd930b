package helpers;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.util.Comparator;

/** Orders purchases newest first, so that the latest purchase is the first one recorded. */
public class PurchaseComparator implements Comparator<Purchase> {

    public Context context;

    public PurchaseComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Purchase p1, Purchase p2) {
        return Long.compare(p2.getPurchaseTime(), p1.getPurchaseTime());
    }
}
