/*
 * Hosts the image-variation screen, reusing the activity_text_to_image layout. onCreate sets up a
 * toolbar with an up arrow, attaches an ImageVariationTabListener, hides the ad section for
 * premium users and loads the banner, then places an ImageVariationFragment in fmTTIContainer. The
 * up arrow and BACK both finish the activity.
 */
package com.lib.art.gen.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.ai.art.generator.R;
import com.google.android.material.tabs.TabLayout;

import adconfig.AdUnits;

import ads.AdManager;

import base.AppBaseActivity;

import helpers.ImageVariationTabListener;

import app.util.JsonUtils;

import app.model.SubscriptionInfo;

import app.prefs.PreferenceStore;

import util.AppUtils;

import app.torleren.ImageVariationFragment;

public class TorleRenActivity extends AppBaseActivity {
    public static final int defaultValue = 0;

    public TabLayout tabLayout ;
    public Toolbar toolbar;

    public PreferenceStore viewModelFactory ;

    public SubscriptionInfo viewModel ;
    public Activity activity ;

    public LinearLayout adSection ;

    @Override
    public void onBackPressed() {
        // BACK finishes the activity outright instead of stepping back through the entries that
        // showFragment adds.
        finish();
    }

    public final void showFragment(Fragment fragment){


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fmTTIContainer, fragment);
        // Each call replaces the container's fragment and records a back stack entry named by the
        // fragment's toString.
        transaction.addToBackStack(fragment.toString());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_to_image);
        activity = this ;

        viewModelFactory = new PreferenceStore(this);

        String pSettings = viewModelFactory.getUserJson();

        // viewModel can be null when no user JSON is stored, and in that case the ad section stays
        // visible.
        viewModel = JsonUtils.fromJson(pSettings, SubscriptionInfo.class);

        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabLayout);
        adSection = findViewById(R.id.llAdSection);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar-backed bar only after setSupportActionBar, so
        // this order is required.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle(AppUtils.newBuilder("").append(getResources().getString(R.string.label_generate_image_variation)).toString());

        tabLayout.addOnTabSelectedListener(new ImageVariationTabListener(this));

        if (viewModel != null) {

            if (viewModel.premium) {
                adSection.setVisibility(View.GONE);
            }

        }

        // The banner load is not gated on premium; only adSection's visibility is.
        AdManager.getInstance().loadBanner(activity, findViewById(R.id.adContainer), AdUnits.BANNER);

        showFragment(new ImageVariationFragment());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so none is passed on to the superclass.
        return true;
    }

}
