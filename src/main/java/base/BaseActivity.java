package base;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

import billing.BillingCallback;

/** Base of the screens that talk to billing: each billing result is handed to one of these. */
public class BaseActivity extends AppCompatActivity implements BillingCallback {

    @Override
    public void onProductsFetched(List<ProductDetails> products, String type) {
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, String type) {
    }

    /** The purchases of type that the store holds for this user. */
    public void onPurchasesSynced(List<Purchase> purchases, String type) {
    }
}
