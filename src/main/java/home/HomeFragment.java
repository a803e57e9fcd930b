package home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.activity.DashboardActivity;

import base.BaseFragment;
import models.HomeItem;
import ui.adapters.HomeAdapter;

import java.util.ArrayList;

/**
 * The dashboard's home list. HomeClickListener maps each row's position to its action, so the
 * order of items below is the order of those actions.
 */
public class HomeFragment extends BaseFragment {

    public static final int PREMIUM_ACTIVITY_CODE = 100;

    public View view;
    public RecyclerView recyclerView;
    public HomeAdapter adapter;
    public ArrayList<HomeItem> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_home, container, false);

        items = new ArrayList<>();
        items.add(new HomeItem(R.drawable.ic_home_text_to_image, getString(R.string.home_text_to_image_title), getString(R.string.home_text_to_image_desc)));
        items.add(new HomeItem(R.drawable.ic_home_premium, getString(R.string.home_premium_title), getString(R.string.home_premium_desc)));
        items.add(new HomeItem(R.drawable.ic_home_share, getString(R.string.home_share_title), getString(R.string.home_share_desc)));
        items.add(new HomeItem(R.drawable.ic_home_privacy, getString(R.string.home_privacy_title), getString(R.string.home_privacy_desc)));
        items.add(new HomeItem(R.drawable.ic_home_image_variation, getString(R.string.home_image_variation_title), getString(R.string.home_image_variation_desc)));

        recyclerView = view.findViewById(R.id.rvHome);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomeAdapter(getActivity(), items, new ItemListener(this));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase screen opened from the premium row answers here; the dashboard decides
        // whether the app restarts, as it does for the drawer and bottom bar.
        if (requestCode == PREMIUM_ACTIVITY_CODE && getActivity() instanceof DashboardActivity) {
            ((DashboardActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The adapter's listener; HomeClickListener reaches this fragment through this$0. */
    public static class ItemListener implements HomeAdapter.HomeItemListener {
        public final HomeFragment this$0;

        public ItemListener(HomeFragment fragment) {
            this$0 = fragment;
        }
    }
}
