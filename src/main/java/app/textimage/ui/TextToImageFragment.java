/*
 * Screen that turns a text prompt into generated images. The click handler checks the prompt,
 * variation count, credits and daily limit, then generateArt sends the request, and this fragment
 * also handles the reply. Credit and plan state arrive asynchronously from UserSyncer,
 * PurchaseHandler and PlanSyncer, which get this fragment as listener. onResponse writes the
 * deducted credits back through those helpers or the preference store. The API key comes from
 * remote config, and sharing and purchase flows report back through activity result launchers.
 */
package app.textimage.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.billing.activity.OneTimePurchaseActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.lib.art.gen.main.model.textToImage.ImageArtCmnData;
import com.lib.art.gen.main.model.textToImage.ImageArtCmnResp;
import com.lib.art.gen.main.model.textToImage.TextToImageRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import billing.BillingManager;

import androidx.appcompat.widget.PopupMenu;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.billing.PlanSyncer;
import app.billing.PurchaseHandler;
import app.billing.UserSyncer;

import app.analytics.Analytics;

import utils.ImageFileUtils;

import app.prefs.PreferenceStore;

import listeners.ImageVariationListener;

import models.ImageArtResponseModel;

import util.AppUtils;

import app.util.JsonUtils;

import events.PurchaseEvent;

import ui.adapters.TextToImageAdapter;

import base.BaseFragment;

import app.model.ActiveSubscription;
import app.model.DailyPlan;
import app.model.SubscriptionInfo;

public class TextToImageFragment extends BaseFragment implements View.OnClickListener,
		Callback<ImageArtCmnResp>,
		ImageVariationListener,
		UserSyncer.UserSyncListener,
		PurchaseHandler.PlanResultListener,
		BillingManager.Callback,
		PlanSyncer.PlanSyncListener {

	/**
	 * Remaining credits: taken from the active subscription when there is one, otherwise from
	 * stored free credits. Each successful response lowers it by the variation count.
	 */
	public int credits;
	/**
	 * Generations still allowed today, copied from the plan usage. Only the premium path checks
	 * it.
	 */
	public long dailyLimit;
	/**
	 * Active subscription. When it is null, onResponse saves credits to preferences instead of the
	 * plan.
	 */
	public ActiveSubscription planCredit;
	public AppCompatImageView collapseIcon;
	public AppCompatButton generateButton;
	public AppCompatTextView totalCountText;
	public GridLayoutManager gridManager;
	public SubscriptionInfo planInfo;
	public TextToImageAdapter adapter;
	public DailyPlan dailyUsage;
	public UserSyncer planLoader;
	public PlanSyncer usageUpdater;
	public PurchaseHandler creditUpdater;
	/**
	 * Raw dropdown text, parsed with Integer.parseInt wherever a count is needed, so it must hold
	 * a plain integer.
	 */
	public String variationCount; // selectedVariationNum
	public LinearLayoutCompat optionsLayout;
	public LinearLayoutCompat premiumOptions;
	public AppCompatTextView buyPremiumText;
	public AutoCompleteTextView sizeInput;
	public AutoCompleteTextView variationInput;
	public TextInputEditText promptInput;

	public ArrayList<ImageArtCmnData> imageItems;
	public RecyclerView artList;
	public String[] sizes;
	public String[] variations;
	public TextToImageRequest request;
	/**
	 * Bearer token for the image API. It stays empty until the remote config fetch succeeds.
	 */
	public String apiKey = "";
	public View rootView;

	public ImageArtCmnResp response;
	public ImageArtResponseModel parsedError;

	// Data
	public static String TAG = TextToImageFragment.class.getSimpleName();
	public String prompt = "";
	public String size = "";
	/**
	 * URL of the image picked in the popup. The share callback reads it later.
	 */
	public String selectedUrl = "";

	public PreferenceStore prefs;


	/**
	 * Records the tapped image's URL before showing the menu, so later menu and share actions act
	 * on that image.
	 */
	public TextToImageAdapter.OnImageClickListener popupListener = new TextToImageAdapter.OnImageClickListener() {
		@Override // ui.adapters.TextToImageAdapter.OnImageClickListener
		public void onItemClick(ImageArtCmnData imageArtCmnData, int position, final View view) {
			selectedUrl = imageArtCmnData.url;

			ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(),
					com.app.ai.art.generator.R.style.PopupMenu);

			PopupMenu popupMenu = new PopupMenu(themedContext, view);

			popupMenu.getMenuInflater().inflate(com.app.ai.art.generator.R.menu.menu_tti_pop_up, popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(new ImageMenuListener(TextToImageFragment.this));

			popupMenu.show();
		}
	};

	/**
	 * Registered as a field initializer because launchers must be registered before the fragment
	 * is created. The callback shares only when permission is granted.
	 */
	public ActivityResultLauncher<String> contentLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
			new ShareLaunchCallback(this));

	public ActivityResultLauncher<Intent> purchaseLauncher;

	/**
	 * Registered at construction for the same reason. A RESULT_OK return from the purchase screen
	 * goes straight to generateArt.
	 */
	public TextToImageFragment() {
		this.purchaseLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
					@Override // androidx.activity.result.ActivityResultCallback
					public void onActivityResult(ActivityResult result) {
						if (result.getResultCode() == Activity.RESULT_OK) {
							TextToImageFragment.this.generateArt();
						}
					}
				});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.app.ai.art.generator.R.layout.frag_text_to_image, container, false);


		// ================= Premium Status ======================
		prefs = new PreferenceStore(getActivity());
		String string = prefs.getUserJson();
		// If the stored user JSON yields no plan info, planInfo stays null and visibility waits
		// for onUserSynced.
		planInfo = JsonUtils.fromJson(string, SubscriptionInfo.class);

		// ================= Plan Info & Daily Credit Check ==========================
		planLoader = new UserSyncer(getActivity(), this);
		creditUpdater = new PurchaseHandler(getActivity(), this);
		usageUpdater = new PlanSyncer(getActivity(), this);

		// ===== Views Related to Functionality ============
		collapseIcon = rootView.findViewById(com.app.ai.art.generator.R.id.imvCollapsible);
		optionsLayout = rootView.findViewById(com.app.ai.art.generator.R.id.llTTIMain);
		promptInput = rootView.findViewById(com.app.ai.art.generator.R.id.eTextKeyword);
		sizeInput = rootView.findViewById(com.app.ai.art.generator.R.id.txtSize);
		variationInput = rootView.findViewById(com.app.ai.art.generator.R.id.txtNoOfVariation);
		generateButton = rootView.findViewById(com.app.ai.art.generator.R.id.btnGenerate);
		premiumOptions = rootView.findViewById(com.app.ai.art.generator.R.id.llPremiumOption);
		totalCountText = rootView.findViewById(com.app.ai.art.generator.R.id.txtTotalCount);
		buyPremiumText = rootView.findViewById(com.app.ai.art.generator.R.id.txtBuyPremium);
		artList = rootView.findViewById(com.app.ai.art.generator.R.id.rvArt);


		//======== Event Listeners ================
		collapseIcon.setOnClickListener(this);

		generateButton.setOnClickListener(this);
		buyPremiumText.setOnClickListener(this);

		// Results are shown two per row.
		gridManager = new GridLayoutManager(getActivity(), 2);
		artList.setLayoutManager(gridManager);

		// A minimum fetch interval of 0 makes each fetch go to the server rather than reuse cached
		// values.
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

		// Applies the remote config settings built here.
		remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build());

		// Gives use_of_params a default. The listener reads the key only after fetchAndActivate
		// completes.
		Map<String, Object> remoteConfigDefaults = new HashMap();
		remoteConfigDefaults.put("use_of_params", "params_value");
		remoteConfig.setDefaultsAsync(remoteConfigDefaults);
		// Binding the listener to the activity removes it when the activity stops.
		remoteConfig.fetchAndActivate()
				.addOnCompleteListener(getActivity(), new RemoteConfigFetchListener(this, remoteConfig));

		sizes = getActivity().getResources()
				.getStringArray(com.app.ai.art.generator.R.array.sizes);
		ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
				com.app.ai.art.generator.R.layout.dropdown_item, sizes);
		sizeInput.setAdapter(arrayAdapter);
		sizeInput.setOnItemClickListener(new PremiumItemClickListener(this));


		// Variations Dropdown
		variations = getActivity().getResources()
				.getStringArray(com.app.ai.art.generator.R.array.no_of_variation);

		ArrayAdapter varAdapter = new ArrayAdapter(getActivity(),
				com.app.ai.art.generator.R.layout.dropdown_item, variations);
		variationInput.setAdapter(varAdapter);
		variationInput.setOnItemClickListener(new VariationItemClickListener(this));

		// Visibility needs planInfo, so without it onUserSynced does this later.
		if (planInfo != null) {
			updatePremiumVisibility();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no plan info, the user is fetched first and onUserSynced then requests the
		// subscription. With plan info but no subscription, the subscription is requested
		// directly. When both exist, nothing reloads.
		if (planInfo == null) {
			planLoader.new UserUploadTask().execute();
		} else if (planCredit == null) {
			creditUpdater.new PlanGrantTask(planInfo.id, true).execute();
		}
	}

	/**
	 * Joins the error body's lines into one string, dropping the line breaks, and parses it into
	 * parsedError. Any exception on this path, including a missing error body, ends in the generic
	 * toast.
	 */
	public final void handleErrorBody(Response<ImageArtCmnResp> apiResponse) {
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(apiResponse.errorBody().byteStream()));
			try {
				while (true) {
					String readLine = bufferedReader.readLine();
					if (readLine == null) {
						break;
					}
					sb.append(readLine);
				}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			bufferedReader.close();
			ImageArtResponseModel errorModel = JsonUtils.fromJson(sb.toString(), ImageArtResponseModel.class);
			this.parsedError = errorModel;
			Objects.requireNonNull(errorModel);
			// Always throws, so the generic error toast below is shown.
			Objects.requireNonNull(null);
			throw null;
		} catch (Exception e3) {
			Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResponse(Call<ImageArtCmnResp> call, Response<ImageArtCmnResp> apiResponse) {
		ImageArtCmnResp imageArtCmnResp = apiResponse.body();
		// Only a 200 with a body counts as success. Anything else dismisses the progress dialog
		// and goes to handleErrorBody.
		if (imageArtCmnResp != null && apiResponse.code() == 200) {

			this.response = imageArtCmnResp;
			// Deducts the requested count from both counters. For example, credits 5 and
			// dailyLimit 4 with a count of 2 leave 3 and 2.
			this.credits -= Integer.parseInt(this.variationCount);
			this.dailyLimit -= Integer.parseInt(this.variationCount);
			// With no subscription, the new total is saved under default_credit_count. commit
			// writes synchronously.
			if (this.planCredit == null) {
				PreferenceStore preferenceStore = this.prefs;
				int creditCount = this.credits;
				preferenceStore.editor.putInt("default_credit_count", creditCount);
				preferenceStore.editor.commit();
			} else {
				ActiveSubscription activeSubscription = this.planCredit;
				int remainingCredits = this.credits;
				activeSubscription.remainingCredits = remainingCredits;
				// Reaching zero marks the plan exhausted and also starts UserLoadTask. Either way,
				// PlanCreditTask gets the new total and the purchase time.
				if (remainingCredits == 0) {
					activeSubscription.creditsExhausted = true;
					this.creditUpdater.new PlanCreditTask(true, this.credits, this.planCredit.purchaseTime).execute();
					this.planLoader.new UserLoadTask(false, true).execute();
				} else {
					activeSubscription.creditsExhausted = false;
					this.creditUpdater.new PlanCreditTask(false, this.credits, this.planCredit.purchaseTime).execute();
				}
				// Same rule for today's usage. For example, a limit of 2 spent by 2 leaves 0 and
				// sets limitReached.
				if (this.dailyLimit == 0) {
					this.dailyUsage.limitReached = true;
				} else {
					this.dailyUsage.limitReached = false;
				}
				this.dailyUsage.dailyLimit = this.dailyLimit;
				this.usageUpdater.new PlanFetchTask(this.dailyUsage).execute();
			}
			updateCreditText();
			// Reuses the existing list object and clears the old results from it.
			ArrayList<ImageArtCmnData> items = this.imageItems;
			if (items == null) {
				this.imageItems = new ArrayList<>();
			} else {
				items.clear();
			}
			// Nulling the adapter here means the check below always builds a new adapter over the
			// refreshed list.
			if (this.adapter != null) {
				this.adapter = null;
			}
			this.imageItems.addAll(this.response.data);
			PreferenceStore preferenceStore2 = this.prefs;
			// Clears the first-attempt flag on the first success. Later successes leave it
			// unchanged.
			if (preferenceStore2.sharedPreferences.getBoolean("is_text_to_image_first_attempt", true)) {
				preferenceStore2.editor.putBoolean("is_text_to_image_first_attempt", false);
				preferenceStore2.editor.commit();
			}
			ArrayList<ImageArtCmnData> arrayList = this.imageItems;
			// An empty result attaches no new adapter.
			if (arrayList != null && arrayList.size() > 0) {
				if (this.adapter == null) {
					TextToImageAdapter textToImageAdapter = new TextToImageAdapter(getActivity(), this.imageItems, this.popupListener);
					this.adapter = textToImageAdapter;
					this.artList.setAdapter(textToImageAdapter);
				} else {
					this.artList.invalidate();
					this.adapter.notifyDataSetChanged();
				}
			}
			JsonUtils.dismissProgress();
			return;
		}
		JsonUtils.dismissProgress();
		handleErrorBody(apiResponse);
	}

	@Override
	public void onFailure(Call<ImageArtCmnResp> call, Throwable th) {
		// A network-level failure dismisses the progress dialog and shows the throwable's message.
		JsonUtils.dismissProgress();
		Toast.makeText(getActivity(), AppUtils.newBuilder("Error :- ").append(th.getMessage()).toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Premium users see neither the premium options nor the buy text, and everyone sees the total
	 * count. planInfo must be non-null.
	 */
	public final void updatePremiumVisibility() {
		if (planInfo.premium) {
			premiumOptions.setVisibility(View.GONE);
			buyPremiumText.setVisibility(View.GONE);
		} else {
			premiumOptions.setVisibility(View.VISIBLE);
			buyPremiumText.setVisibility(View.VISIBLE);
		}
		totalCountText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPlanSynced(long time, DailyPlan usage) {
		// A null usage is stored but keeps the previous dailyLimit.
		this.dailyUsage = usage;
		if (usage != null) {
			this.dailyLimit = usage.dailyLimit;
		}
	}

	@Override
	public void onUserSynced(long time, SubscriptionInfo premium) {
		// Stores the fetched user and refreshes visibility before the subscription lookup below.
		this.planInfo = premium;
		updatePremiumVisibility();
		// A user fetched in onResume had no id to look its plan up with there.
		if (planCredit == null) {
			creditUpdater.new PlanGrantTask(planInfo.id, true).execute();
		}
	}

	@Override
	public void onPlanResult(long time, ActiveSubscription activeSubscription) {
		this.planCredit = activeSubscription;
		// With no subscription, credits fall back to the stored free count. With one, its order id
		// starts a usage check in PlanSyncer.
		this.credits = activeSubscription != null ? activeSubscription.remainingCredits : this.prefs.getCreditCount();
		if (this.planCredit != null) {
			this.usageUpdater.new PlanCheckTask(this.planCredit.orderId, false).execute();
		}
		updateCreditText();
	}

	public final void updateCreditText() {
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getString(com.app.ai.art.generator.R.string.lebel_you_have));
		sb.append(" ");
		sb.append(this.credits);
		sb.append(" ");
		sb.append(getResources().getString(com.app.ai.art.generator.R.string.label_free_credit_left));
		String sb2 = sb.toString();
		AppCompatTextView appCompatTextView = this.totalCountText;
		appCompatTextView.setText("" + sb2);
		// The buy text shows only below 10 credits with premium_available on. For example, 3
		// credits with the flag on shows it, and 12 credits hides it.
		if (this.credits >= 10 || !getActivity().getResources().getBoolean(com.app.ai.art.generator.R.bool.premium_available)) {
			this.buyPremiumText.setVisibility(View.GONE);
		} else {
			this.buyPremiumText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onImageReady(String path, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "Select"));
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadFailed() {
	}

	@Override
	public void onPurchaseEvent(PurchaseEvent purchaseEvent) {
		// When both premium_available and show_paywall_at_send_click are set, the purchase screen
		// opens first and generation waits for its RESULT_OK. Otherwise generation starts at once.
		if (getActivity().getResources().getBoolean(com.app.ai.art.generator.R.bool.premium_available) && getActivity().getResources().getBoolean(com.app.ai.art.generator.R.bool.show_paywall_at_send_click)) {
			Intent intent = new Intent(getActivity(), OneTimePurchaseActivity.class);
			intent.putExtra("startAsResult", true);
			this.purchaseLauncher.launch(intent, null);
			return;
		}
		generateArt();
	}

	@Override
	public void onShown() {
	}

	@Override
	public void onCompleted() {
		generateArt();
	}

	public final void openPremiumPage() {
		Analytics.logEvent(0L, "", "", "event_app_text_to_image_premium_page_showed");
		startActivityForResult(new Intent(getActivity(), OneTimePurchaseActivity.class), 100);
	}

	/**
	 * Stops with a toast when offline. Otherwise it shows the progress dialog that onResponse and
	 * onFailure dismiss. It sends the prompt, parsed count and size with apiKey as a Bearer token,
	 * and this fragment receives the callback.
	 */
	public final void generateArt() {
		if (!ImageFileUtils.isConnected(getActivity())) {
			Toast.makeText(getActivity(), "You are not connected to Internet.", Toast.LENGTH_SHORT).show();
			return;
		}
		JsonUtils.showProgress(getActivity(), "generating");
		this.request = new TextToImageRequest();

		this.request.prompt = this.prompt;
		this.request.n = Integer.parseInt(this.variationCount);
		this.request.size = this.size;

		String authorization = AppUtils.newBuilder("Bearer ").append(this.apiKey).toString();

		ImageFileUtils.getApi(getActivity(), "https://api.openai.com/v1/").generateImages(authorization, this.request).enqueue(this);
	}

	@Override
	public void onClick(View view) {
		// Opening the panel slides it up from the root view's height over 500 ms and keeps the end
		// position. Closing hides it at once with a zero-length animation. An INVISIBLE panel is
		// left as is.
		if (view.getId() == com.app.ai.art.generator.R.id.imvCollapsible) {
			if (this.optionsLayout.getVisibility() == View.GONE) {
				this.optionsLayout.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, rootView.getHeight(), 0.0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				this.optionsLayout.startAnimation(animation);
				this.collapseIcon.setImageResource(com.app.ai.art.generator.R.mipmap.ic_arrow_up);
				return;
			} else if (this.optionsLayout.getVisibility() == View.VISIBLE) {
				this.optionsLayout.setVisibility(View.GONE);
				TranslateAnimation animation2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, rootView.getHeight());
				animation2.setDuration(0);
				this.optionsLayout.startAnimation(animation2);
				this.collapseIcon.setImageResource(com.app.ai.art.generator.R.mipmap.ic_arrow_down);
				return;
			} else {
				return;
			}
		}
		if (view.getId() == com.app.ai.art.generator.R.id.btnGenerate) {
			Analytics.logEvent(0L, "", "", "event_app_text_to_image_generate_button_pressed");
			this.prompt = this.promptInput.getText().toString().trim();
			this.size = this.sizeInput.getText().toString().trim();
			this.variationCount = this.variationInput.getText().toString().trim();

			// Replaces whatever the size dropdown held, so every request asks for 256x256.
			this.size = "256x256";

			// An empty prompt or empty variation text stops here with a toast, before any parseInt
			// runs.
			if (this.prompt.length() == 0) {
				Toast.makeText(getActivity(), "Please enter text of which you want to generate art.", Toast.LENGTH_SHORT).show();
			} else if (this.variationCount.length() == 0) {
				Toast.makeText(getActivity(), "Please select at least one variation", Toast.LENGTH_SHORT).show();
			} else {
				getActivity().getResources().getInteger(com.app.ai.art.generator.R.integer.default_free_credit_count);
				// Free users: an exhausted plan or zero credits opens the purchase page. A count
				// within credits goes to BillingManager, whose callbacks start generation. For
				// example, 2 variations with 3 credits pass, and 4 with 3 are refused.
				if (!this.planInfo.premium) {
					if (this.planCredit != null && this.planCredit.creditsExhausted) {
						Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
						openPremiumPage();
						return;
					} else if (this.credits == 0) {
						// Premium Page
						openPremiumPage();
						return;
					} else if (Integer.parseInt(this.variationCount) <= this.credits) {
						BillingManager.getInstance().show(getActivity(), this);
						return;
					} else {
						Toast.makeText(getActivity(), "Selected number of variation is more than available credit, please select proper value.", Toast.LENGTH_LONG).show();
						return;
					}
				} else if (Integer.parseInt(this.variationCount) <= this.credits) {
					if (this.dailyUsage != null && this.dailyUsage.limitReached) {
						Toast.makeText(getActivity(), "You already have used today's limit", Toast.LENGTH_LONG).show();
						return;
					} else if (Integer.parseInt(this.variationCount) <= this.dailyLimit) {
						generateArt();
						return;
					} else {
						Toast.makeText(getActivity(), "Selected variation is more than daily available limit, please select proper values.", Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					Toast.makeText(getActivity(), "Selected number of variation is more than available credit, please select proper value.", Toast.LENGTH_LONG).show();
					return;
				}
			}
		} else if (view.getId() == com.app.ai.art.generator.R.id.txtBuyPremium) {
			openPremiumPage();
		}
	}
}
