/*
 * Hosts the app's main screen, where a drawer and a bottom bar share one selection handler that
 * either swaps a HomeFragment into fmContainer or starts a side action: purchase, share, rating or
 * the privacy page. onCreate parses the stored user JSON into premiumViewModel, hides the ad
 * section for premium users, loads the banner and selects the home items so the first fragment
 * appears. A purchase is started with request code 100, and onActivityResult restarts the app
 * through SplashActivity when that returns RESULT_OK. The activity also registers with
 * ForegroundMonitor so that a return to the foreground can show an app-open ad.
 */
package com.lib.art.gen.main.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import adconfig.AdUnits;
import ads.AdManager;
import app.analytics.Analytics;
import base.AppBaseActivity;
import foreground.ForegroundMonitor;
import helpers.ExitResetRunnable;
import home.HomeFragment;
import app.util.JsonUtils;
import app.model.SubscriptionInfo;
import app.prefs.PreferenceStore;

public class DashboardActivity extends AppBaseActivity implements ForegroundMonitor.ForegroundListener, NavigationView.OnNavigationItemSelectedListener, NavigationBarView.OnItemSelectedListener, View.OnClickListener {

    public Toolbar toolbar ;
    public BottomNavigationView bottomNavigationView ;
    public NavigationView navigationView ;
    public DrawerLayout drawerLayout ;
    public ActionBarDrawerToggle drawerToggle ;
    public Activity activity ;
    public PreferenceStore viewModelFactory;
    public SubscriptionInfo premiumViewModel;
    public ImageView crownImage ;

    public LinearLayout adSection ;
    public Fragment currentFragment ;

    /**
     * Set by the first BACK press that finds the drawer closed; a later press that finds it true
     * finishes the activity.
     */
    public boolean exitPending = false ;

    @Override
    public void onBackPressed() {

        // An open drawer takes the BACK press first, so closing it never counts toward the exit.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else{

            if(exitPending){
                finish();
            }

            exitPending = true ;
            Snackbar.make(drawerLayout, "Press BACK again to exit", Snackbar.LENGTH_LONG).show();
            // ExitResetRunnable receives this activity and runs 2000 ms later on the main looper,
            // since onBackPressed is called on the main thread.
            new Handler().postDelayed(new ExitResetRunnable(this), 2000);


        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        activity = this ;
        Analytics.logEvent(0L, "", "", "event_app_dashboard_initialized");

        viewModelFactory = new PreferenceStore(activity);
        String pSettings = viewModelFactory.getUserJson();
        // premiumViewModel can be null here, and the premium check further down guards for that.
        premiumViewModel = JsonUtils.fromJson(pSettings, SubscriptionInfo.class);


        toolbar = findViewById(R.id.toolbar);
        crownImage = findViewById(R.id.imvCrown);
        drawerLayout = findViewById(R.id.dlDashboard);
        navigationView = findViewById(R.id.nvDashboard);
        bottomNavigationView = findViewById(R.id.bnvDashboard);
        adSection = findViewById(R.id.llAdSection);


        crownImage.setOnClickListener(this);



        bottomNavigationView.setOnItemSelectedListener(this);
        navigationView.setNavigationItemSelectedListener(this);


        // Adding this activity to the shared listener list is what routes app-level foreground and
        // background changes into onForeground and onBackground.
        ForegroundMonitor.instance.listeners.add(this);


        setSupportActionBar(toolbar);

        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState must come after addDrawerListener so the toolbar's drawer icon starts in the
        // state that matches the drawer.
        drawerToggle.syncState();



        // With no stored user the ad section stays visible, the same as for a non-premium user.
        if(premiumViewModel != null){

            if(premiumViewModel.premium){
                adSection.setVisibility(View.GONE);
            }

        }

        // The banner load is not gated on premium; only adSection's visibility is.
        AdManager.getInstance().loadBanner(activity, findViewById(R.id.adContainer), AdUnits.BANNER);

        navigationView.setCheckedItem(R.id.nav_home);
        // setSelectedItemId fires this activity's bottom bar listener, and that is how the first
        // HomeFragment is placed; setCheckedItem only marks the drawer entry.
        bottomNavigationView.setSelectedItemId(R.id.nav_bottom_home);


    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handles both drawer and bottom bar item clicks.
        int id = item.getItemId();
        item.getTitle().toString().toLowerCase();
        // Reset on every call so that only the two home branches lead to a fragment transaction;
        // every other branch acts on its own and leaves it null.
        currentFragment = null;

        if (id == R.id.nav_home) {
            // Handle the home action
            currentFragment = new HomeFragment();
        } else if (id == R.id.nav_my_creation) {

        } else if (id == R.id.nav_buy_premium) {
            launchPurchase("event_app_side_menu_premium_pressed");
        } else if (id == R.id.nav_share) {
            shareApp("event_app_side_menu_share_app_pressed");
        } else if (id == R.id.nav_rate) {
            Analytics.logEvent(0L, "", "", "event_app_side_menu_rate_app_pressed");

            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(rateAppIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.nav_privacy) {

            Analytics.logEvent(0L, "", "", "event_app_side_menu_privacy_policy_pressed");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
            // The view intent is pinned to the Chrome package and handed to
            // Analytics.launchActivity rather than started directly.
            intent.setPackage("com.android.chrome");
            Analytics.launchActivity(activity, intent, false, false);
            
        } else if (id == R.id.nav_bottom_home) {
            // Handle the home action
            currentFragment = new HomeFragment();
        } else if (id == R.id.nav_bottom_my_creation) {

        } else if (id == R.id.nav_bottom_buy_premium) {
            launchPurchase("event_app_bottom_bar_premium_pressed");
        } else if (id == R.id.nav_bottom_share) {
            shareApp("event_app_bottom_bar_share_app_pressed");
        } else if (id == R.id.nav_debug_activity) {

        }

        if(currentFragment != null){

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fmContainer, currentFragment);
            // Each home selection adds a new back stack entry, even when home is already shown.
            transaction.addToBackStack(currentFragment.toString());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();

        }

        // The drawer is closed for bottom bar selections too; closing a drawer that is already
        // closed has no effect.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true tells both views to show the item as selected, including items that only
        // start another screen.
        return true;
    }

    public final void launchPurchase(String eventName){

        // When the premium_available flag is off, the purchase screen is never opened and no event
        // is logged.
        if(getResources().getBoolean(R.bool.premium_available)) {

            Analytics.logEvent(0L, "", "", eventName);

            Intent intent = new Intent(activity, OneTimePurchaseActivity.class);
            // Request code 100 is the one onActivityResult checks before restarting after a
            // purchase.
            startActivityForResult(intent, 100);
        }

    }

    public void shareApp(String eventName){

        Analytics.logEvent(0L, "", "", eventName);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this awesome Business Logo Maker app");
        // This second EXTRA_TEXT replaces the app name put two lines above, so the shared text is
        // the store link for this package.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));

    }

    @Override
    public void onForeground() {

        if(activity instanceof DashboardActivity){
            if(getResources().getBoolean(R.bool.show_app_open_dashboard_foreground)){
                // The ad depends on the show_app_open_dashboard_foreground resource flag and is
                // passed no follow-up intent, unlike the call in the splash flow.
                Analytics.showAppOpenAd(activity, null);
            }
        }

    }

    @Override
    public void onBackground() {
        Log.e("Foreground", "Go to background");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // resultCode is logged for every request code, before the switch filters them.
        Analytics.logEvent(0L, String.valueOf(resultCode), "", "event_app_dashboard_on_activity_result");

        switch (requestCode) {
            case  100:

                if(resultCode == RESULT_OK){
                    Analytics.logEvent(0L, "", "", "event_app_dashboard_restarting_app");

                    Intent next = new Intent(activity, SplashActivity.class);
                    // CLEAR_TOP and NEW_TASK start SplashActivity afresh, and finish() drops this
                    // dashboard, so the app goes back through the splash flow, which reads the
                    // stored user and queries purchases again.
                    next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(next);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
