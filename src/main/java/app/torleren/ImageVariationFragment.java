/*
 * Lets the user pick a PNG from the gallery, choose a size and a variation count, and send the
 * image as a multipart request whose generated images appear in a two-column grid. Clicks go
 * through onClick. Permission and picker results return through onRequestPermissionsResult and
 * onActivityResult, which fill imagePath. Generation depends on credits: creditCount and
 * creditInfo are filled by onPlanResult after onResume or onUserSynced starts a plan lookup, and
 * each successful response takes one credit. Non-premium users go through BillingManager, whose
 * onPurchaseRequested either opens the paywall via premiumLauncher or calls generateVariation
 * directly.
 */
package app.torleren;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ai.art.generator.R;
import com.billing.activity.OneTimePurchaseActivity;
import com.lib.art.gen.main.activity.ImageFullViewerActivity;
import com.lib.art.gen.main.model.textToImage.ImageArtCmnData;
import com.lib.art.gen.main.model.textToImage.ImageArtCmnResp;

import app.textimage.ui.TextToImageFragment;
import ui.adapters.TextToImageAdapter;

import app.billing.PurchaseHandler;
import app.billing.UserSyncer;

import billing.BillingManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.analytics.Analytics;
import utils.ImageFileUtils;
import app.util.JsonUtils;
import app.prefs.PreferenceStore;
import models.ImageArtResponseModel;
import app.model.ActiveSubscription;
import app.model.SubscriptionInfo;
import events.PurchaseEvent;
import listeners.ImageVariationListener;
import base.BaseFragment;

/**
 * The fragment is its own click handler, network callback, and listener for user sync, plan lookup
 * and billing, so every one of those results lands on this instance and its shared fields.
 */
public class ImageVariationFragment extends BaseFragment
    implements View.OnClickListener,
        Callback<ImageArtCmnResp>,
        ImageVariationListener,
        UserSyncer.UserSyncListener,
        PurchaseHandler.PlanResultListener,
        BillingManager.BillingListener {
  public View rootView;
  public LinearLayoutCompat llCollapsible;
  public AppCompatImageView imvCollapsibleArrow;
  public LinearLayoutCompat llMain;
  public AppCompatButton btnSelectImage;
  public FrameLayout fmSelectedImage;
  public AppCompatImageView imvSelectedImage;
  public AppCompatImageView imvRemoveImage;
  public AutoCompleteTextView sizeInput;
  public AutoCompleteTextView variationCountInput;
  public AppCompatButton btnGenerate;
  public String[] sizeOptions;
  public String[] variationOptions;
  /**
   * Uri returned by the picker; generateVariation reads the MIME type from it again at send time,
   * while the file bytes are read from imagePath.
   */
  public Uri selectedImageUri;
  /**
   * Filesystem path of the accepted image. An empty string means no image, and the generate click
   * then stops at its first check.
   */
  public String imagePath = "";
  public String imageFileName = "";
  public String imageMimeType = "";
  /**
   * Holds the trimmed text of the size dropdown, which is sent as the prompt part of the request.
   */
  public String promptText = "";
  /**
   * Text of the variation dropdown, parsed as an int only when it is compared with creditCount.
   */
  public String numberOfVariations;
  public File imageFile;
  public LinearLayoutCompat llPremiumOption;
  public AppCompatTextView txtTotalCount;
  public AppCompatTextView txtBuyPremium;
  public RecyclerView rvTorleRen;
  public GridLayoutManager gridLayoutManager;
  public ArrayList<ImageArtCmnData> imageList;
  public ImageArtResponseModel errorResponse;
  public ImageArtCmnResp generatedResponse;
  public TextToImageAdapter imageAdapter;
  public PreferenceStore preferences;
  public SubscriptionInfo subscriptionInfo;
  public UserSyncer userSyncer;
  public PurchaseHandler creditPresenter;
  /**
   * Credits left, set in onPlanResult from the plan or from preferences, and lowered by one for
   * each successful response.
   */
  public int creditCount;
  /**
   * Plan credit record from the plan lookup. When it is null, onResponse saves the new count to
   * preferences instead of to a plan.
   */
  public ActiveSubscription creditInfo;
  /**
   * URL of the last tapped result, written by imageClickListener and read by PopupMenuClickHandler
   * for preview and share.
   */
  public String imageUrl = "";
  public static String LOG_TAG = TextToImageFragment.class.getSimpleName();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.frag_image_variation, container, false);
    preferences = new PreferenceStore(getActivity());
    // If this yields null, onResume starts a user upload task instead of a plan lookup.
    subscriptionInfo = JsonUtils.fromJson(preferences.getUserJson(), SubscriptionInfo.class);
    userSyncer = new UserSyncer(getActivity(), this);
    creditPresenter = new PurchaseHandler(getActivity(), this);

    llCollapsible = rootView.findViewById(R.id.llIVCollapsible);
    imvCollapsibleArrow = rootView.findViewById(R.id.imvIVCollapsible);
    llMain = rootView.findViewById(R.id.llIVMain);
    btnSelectImage = rootView.findViewById(R.id.btnSelectImage);
    fmSelectedImage = rootView.findViewById(R.id.fmSelectedImage);
    imvSelectedImage = rootView.findViewById(R.id.imvSelectedImage);
    imvRemoveImage = rootView.findViewById(R.id.imvRemoveImage);
    sizeInput = rootView.findViewById(R.id.txtIVSize);
    variationCountInput = rootView.findViewById(R.id.txtIVNoOfVariation);
    btnGenerate = rootView.findViewById(R.id.btnIVGenerate);
    llPremiumOption = rootView.findViewById(R.id.llPremiumOption);
    txtTotalCount = rootView.findViewById(R.id.txtTotalCount);
    txtBuyPremium = rootView.findViewById(R.id.txtBuyPremium);
    rvTorleRen = rootView.findViewById(R.id.rvTorleRen);

    llCollapsible.setOnClickListener(this);
    imvCollapsibleArrow.setOnClickListener(this);
    btnSelectImage.setOnClickListener(this);
    imvSelectedImage.setOnClickListener(this);
    imvRemoveImage.setOnClickListener(this);
    btnGenerate.setOnClickListener(this);
    txtBuyPremium.setOnClickListener(this);
    // Results are laid out two per row.
    gridLayoutManager = new GridLayoutManager(getActivity(), 2);
    rvTorleRen.setLayoutManager(gridLayoutManager);


    /*
    ** Setup size options
    * */
    sizeOptions = getActivity().getResources().getStringArray(R.array.sizes);
    ArrayAdapter<String> spinnerAdapter =
        new ArrayAdapter<String>(
            getActivity(), R.layout.dropdown_item, sizeOptions);
    sizeInput.setAdapter(spinnerAdapter);
    sizeInput.setOnItemClickListener(new SizeItemClickListener(this));

    /*
     ** Setup variation count options
     * */
    variationOptions = getActivity().getResources().getStringArray(R.array.no_of_variation);
    spinnerAdapter =
        new ArrayAdapter<String>(
            getActivity(), R.layout.dropdown_item, variationOptions);
    variationCountInput.setAdapter(spinnerAdapter);
    variationCountInput.setOnItemClickListener(new VariationCountItemClickListener(this));
    return rootView;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.llIVCollapsible || v.getId() == R.id.imvIVCollapsible) {
      toggleCollapsible();
    } else if (v.getId() == R.id.btnSelectImage) {
      // On API 23 and later the picker opens only after READ_EXTERNAL_STORAGE is granted, which
      // arrives through request code 786 in onRequestPermissionsResult.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        requestPermissions(
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            786);
      } else {
        openImagePicker();
      }
    } else if (v.getId() == R.id.imvSelectedImage) {
      Intent intent = new Intent(getActivity(), ImageFullViewerActivity.class);
      // The viewer gets the local file under "path", while generated results are sent under "url"
      // from PopupMenuClickHandler.
      intent.putExtra("path", imagePath);
      Analytics.launchActivity(getActivity(), intent, false, false);
    } else if (v.getId() == R.id.imvRemoveImage) {
      imvSelectedImage.setImageURI(null);
      // Clearing imagePath is what blocks generation until a new image is picked, because the
      // generate check tests only its length.
      imagePath = "";
      fmSelectedImage.setVisibility(View.INVISIBLE);
    } else if (v.getId() == R.id.btnIVGenerate) {
      Analytics.logEvent(0L,
          "",
          "",
          "event_app_image_variation_generate_button_pressed");
      // promptText takes the chosen size text, not free text.
      promptText = sizeInput.getText().toString().trim();
      numberOfVariations = variationCountInput.getText().toString().trim();
      // Checks run in the order image, size, count, and only the first one that fails shows a
      // toast.
      if (imagePath.length() == 0) {
        Toast.makeText(getActivity(), "Please select image to generate variation.", Toast.LENGTH_SHORT).show();
      } else if (promptText.length() == 0) {
        Toast.makeText(getActivity(), "Please select at least one size", Toast.LENGTH_SHORT).show();
      } else if (numberOfVariations.length() == 0) {
        Toast.makeText(getActivity(), "Please select at least one variation", Toast.LENGTH_SHORT).show();
      } else {
        int default_credit_available = getActivity().getResources().getInteger(R.integer.default_free_credit_count);
        // Without premium, a plan marked complete opens the paywall. Otherwise zero credits opens
        // the paywall, and the chosen count must not exceed the credits before billing starts;
        // billing later leads to onPurchaseRequested.
        if (!subscriptionInfo.premium) {
          if (creditInfo != null && creditInfo.creditsExhausted) {
            Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
            openPremiumPage();
          } else {
            if (creditCount == 0) {
              openPremiumPage();
            } else {
              if (Integer.parseInt(numberOfVariations) <= creditCount) {
                BillingManager.getInstance().start(getActivity(), ImageVariationFragment.this);
              } else {
                Toast.makeText(getActivity(), "Selected number of variation is more than available credit, please select proper value.", Toast.LENGTH_LONG).show();
              }
            }
          }
        } else {
          // Premium users skip billing. With 5 credits, a count of 4 generates at once, while a
          // count of 6 shows the toast.
          if (Integer.parseInt(numberOfVariations) <= creditCount) {
            generateVariation();
          } else {
            Toast.makeText(getActivity(), "Selected number of variation is more than available credit, please select proper value.", Toast.LENGTH_LONG).show();
          }
        }
      }
    } else if (v.getId() == R.id.txtBuyPremium) {
      openPremiumPage();
    }
  }

  public final void openPremiumPage() {
    Analytics.logEvent(0L,
        "",
        "",
        "event_app_image_variation_premium_page_showed");
    Intent upgradeIntent =
        new Intent(getActivity(), OneTimePurchaseActivity.class);
    // Unlike premiumLauncher, returning from this page starts no generation, because
    // onActivityResult acts only on request code 1010.
    startActivityForResult(upgradeIntent, 100);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 786) {
      // A denial or an empty result does nothing, so the user has to tap select again.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openImagePicker();
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1010 is the request code of the image picker
    if (resultCode == Activity.RESULT_OK && requestCode == 1010) {

      // Get the Uri of data
      selectedImageUri = data.getData();
      // A result with no Uri leaves the earlier selection untouched and shows a toast.
      if (selectedImageUri != null) {
        imageMimeType =
            ImageFileUtils.getMimeType(getActivity(), selectedImageUri);
        // Only PNG is accepted, and the comparison ignores case.
        if (imageMimeType.equalsIgnoreCase("image/png")) {
          // The DATA column gives a filesystem path. That path is read directly for the size check,
          // and kept for the preview and the upload only when it passes.
          String[] projection = {MediaStore.Images.Media.DATA};
          Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection, null, null, null);
          if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            String pickedPath = cursor.getString(columnIndex);

            // Integer division truncates the size: a 4.9 MB file gives 4 and is accepted, while
            // anything of 5 MB or more is refused.
            long fileSizeInMB = new File(pickedPath).length() / 1024 / 1024;
            if (fileSizeInMB > 4) {
              Toast.makeText(getActivity(), "File size should not be more than 4 MB", Toast.LENGTH_LONG).show();
            } else {
              imagePath = pickedPath;
              imageFileName = ImageFileUtils.getFileName(imagePath);
              fmSelectedImage.setVisibility(View.VISIBLE);
              imvSelectedImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
              // The select button is relabelled so that a second tap reads as a change of image.
              btnSelectImage.setText("" + getResources().getString(R.string.label_change_image));
            }
            // The cursor is closed on both the accepted and the rejected path.
            cursor.close();
          }

        } else {
          Toast.makeText(getActivity(), "please select only png images/photos", Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(getActivity(), "Unable to fetch image/photo details, please select another one.", Toast.LENGTH_SHORT).show();
      }
    }
  }

  public final void openImagePicker() {
    String[] mimetypes = { "image/png" };
    // Uses ACTION_PICK over external images, narrowed to PNG by both the type and
    // EXTRA_MIME_TYPES. The result returns to onActivityResult under request code 1010.
    Intent chooseFile = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    chooseFile.setType("image/png");
    chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
    chooseFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivityForResult(Intent.createChooser(chooseFile, "Select Picture"), 1010);

  }

  /**
   * The progress dialog shown here is dismissed in onResponse or onFailure. Without a connection,
   * only a toast appears and no call is made.
   */
  public final void generateVariation() {
    if (ImageFileUtils.isConnected(getActivity())) {
      JsonUtils.showProgress(getActivity(), "generating");
      // MIME type, file name and file are derived again at send time, so they follow the current
      // selection.
      imageMimeType =
          ImageFileUtils.getMimeType(getActivity(), selectedImageUri);
      imageFileName = ImageFileUtils.getFileName(imagePath);
      imageFile = new File(imagePath);

      MediaType MEDIA_TYPE = MediaType.parse(imageMimeType);
      RequestBody fileBody = RequestBody.create(MEDIA_TYPE, imageFile);
      RequestBody promptBody = RequestBody.create(MediaType.parse("multipart/form-data"), promptText);
      // The count part is always the string "1", and onResponse likewise takes one credit per
      // success.
      RequestBody numberOfVariationBody = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
      // The image travels in the form part named "image", under the stored file name.
      MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", imageFileName, fileBody);

      Call<ImageArtCmnResp> apiCall = ImageFileUtils.getApi(getActivity(), "https://api.openai.com/v1/")
          .createImageVariation("Bearer ",
              promptBody,
              numberOfVariationBody,
              filePart);
      // The call runs asynchronously and reports back to this fragment's onResponse or onFailure.
      apiCall.enqueue(this);
    } else {
      Toast.makeText(getActivity(), "You are not connected to Internet.", Toast.LENGTH_SHORT).show();
    }
  }

  public final void toggleCollapsible() {
    // Expanding slides the panel in from the root view's height over 500 ms and keeps the end
    // state. Collapsing hides it at once with a zero-length animation. A panel that is INVISIBLE
    // matches neither branch and stays as it is.
    if (llMain.getVisibility() == View.GONE) {
      llMain.setVisibility(View.VISIBLE);
      TranslateAnimation animate = new TranslateAnimation(0, 0, rootView.getHeight(), 0);
      animate.setDuration(500);
      animate.setFillAfter(true);
      llMain.startAnimation(animate);
      imvCollapsibleArrow.setImageResource(R.mipmap.ic_arrow_up);
    } else if (llMain.getVisibility() == View.VISIBLE) {
      llMain.setVisibility(View.GONE);
      TranslateAnimation animate = new TranslateAnimation(0, 0, 0, rootView.getHeight());
      animate.setDuration(0);
      llMain.startAnimation(animate);
      imvCollapsibleArrow.setImageResource(R.mipmap.ic_arrow_down);
    }
  }

  @Override
  public void onResponse(Call<ImageArtCmnResp> apiCall, Response<ImageArtCmnResp> apiResponse) {
    // A null body or any code other than 200 takes the error path; for example, a 201 with a body
    // is treated as an error.
    if (apiResponse.body() == null || apiResponse.code() != 200) {
      JsonUtils.dismissProgress();
      parseErrorResponse(apiResponse);
    } else {
      generatedResponse = apiResponse.body();
      // One credit is taken per success: a count of 3 becomes 2.
      creditCount = creditCount - 1;
      // With no plan record, credits live in preferences under default_credit_count.
      if (creditInfo == null) {
        preferences.editor.putInt("default_credit_count", creditCount);
        preferences.editor.commit();
      } else {
        creditInfo.remainingCredits = creditCount;
        // Reaching zero marks the plan as used up, saves it, and also reloads the user.
        if (creditCount == 0) {
          creditInfo.creditsExhausted = true;
          creditPresenter.new PlanCreditTask(true, creditCount, creditInfo.purchaseTime).execute();
          userSyncer.new UserLoadTask(false, true).execute();
        } else {
          creditInfo.creditsExhausted = false;
          creditPresenter.new PlanCreditTask(false, creditCount, creditInfo.purchaseTime).execute();
        }
      }
      updateCreditCount();
      // The list is reused and cleared, so only the latest batch is shown.
      if (imageList == null) {
        imageList = new ArrayList<ImageArtCmnData>();
      } else {
        imageList.clear();
      }
      if (imageAdapter != null) {
        // Dropping the adapter here makes the check below build a new adapter for every successful
        // response.
        imageAdapter = null;
      }
      imageList.addAll(generatedResponse.data);
      // The first-attempt flag is written only once, on the first success.
      if (preferences.sharedPreferences.getBoolean("is_image_variation_first_attempt", true)) {
        preferences.editor.putBoolean("is_image_variation_first_attempt", false);
        preferences.editor.commit();
      }
      if (imageList != null && imageList.size() > 0) {
        if (imageAdapter == null) {
          imageAdapter = new TextToImageAdapter(getActivity(), imageList, imageClickListener);
          rvTorleRen.setAdapter(imageAdapter);
        } else {
          rvTorleRen.invalidate();
          imageAdapter.notifyDataSetChanged();
        }
      }
      JsonUtils.dismissProgress();
    }
  }

  @Override
  public void onFailure(Call<ImageArtCmnResp> apiCall, Throwable t) {
    // A network or conversion failure ends the progress dialog and shows the throwable's message.
    JsonUtils.dismissProgress();
    Toast.makeText(getActivity(), "Error :- " + t.getMessage(), Toast.LENGTH_SHORT).show();
  }

  /**
   * Reads the error body line by line into one string and parses it into errorResponse. The user
   * sees the same toast whether parsing works or throws, and a missing error body ends in the
   * outer catch.
   */
  public final void parseErrorResponse(Response<ImageArtCmnResp> apiResponse) {
    try {
      StringBuilder result = new StringBuilder();
      BufferedReader reader =
          new BufferedReader(new InputStreamReader(apiResponse.errorBody().byteStream()));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          result.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      reader.close();
      errorResponse =
          JsonUtils.fromJson(result.toString(), ImageArtResponseModel.class);

      Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
    }
  }

  public final void updateCreditCount() {
    String totalCount = getResources().getString(R.string.lebel_you_have)
        + " "
        + creditCount
        + " "
        + getResources()
        .getString(R.string.label_free_msg_left);
    txtTotalCount.setText("" + totalCount);

    // For example, 7 credits with premium_available true shows the buy link, while 10 or more
    // credits hides it.
    if (creditCount < 10
        && getActivity().getResources().getBoolean(R.bool.premium_available)) {
      txtBuyPremium.setVisibility(View.VISIBLE);
    } else {
      txtBuyPremium.setVisibility(View.GONE);
    }
  }

  /**
   * Stores the tapped image's URL on the fragment before the popup opens, because
   * PopupMenuClickHandler reads it from there.
   */
  public TextToImageAdapter.OnImageClickListener imageClickListener =
      new TextToImageAdapter.OnImageClickListener() {
        @Override
        public void onItemClick(ImageArtCmnData artCmnData, int position, View v) {
          imageUrl = artCmnData.url;
          ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
          PopupMenu popupMenu = new PopupMenu(wrapper, v);
          popupMenu.getMenuInflater().inflate(R.menu.menu_tti_pop_up, popupMenu.getMenu());
          popupMenu.setOnMenuItemClickListener(new PopupMenuClickHandler(ImageVariationFragment.this));
          popupMenu.show();
        }
      };

  @Override
  public void onImageReady(String shareTo, Uri uri) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    startActivity(Intent.createChooser(shareIntent, "Select"));
  }

  /**
   * Registered as a field initializer so the launcher exists before the fragment is created, as
   * registerForActivityResult requires. PopupMenuClickHandler launches it to request write
   * permission.
   */
  public ActivityResultLauncher<String> requestPermissionLauncher =
      registerForActivityResult(new ActivityResultContracts.RequestPermission(), new StoragePermissionCallback(this));

  @Override
  public void onResume() {
    super.onResume();
    // Repeats on every resume until a plan record is loaded. With no user it syncs the user first;
    // with a user but no plan it looks the plan up.
    if (subscriptionInfo == null) {
      userSyncer.new UserUploadTask().execute();
    } else if (creditInfo == null) {
      creditPresenter.new PlanGrantTask(subscriptionInfo.id, true).execute();
    }
  }

  @Override
  public void onPlanResult(long subscriptionPlanId, ActiveSubscription creditInfo) {
    // Storing creditInfo decides where onResponse saves later counts. Without a plan, the count
    // falls back to the value held in preferences.
    this.creditInfo = creditInfo;
    if (creditInfo != null) {
      creditCount = creditInfo.remainingCredits;
    } else {
      creditCount = preferences.getCreditCount();
    }
    updateCreditCount();
  }

  @Override
  public void onAdDismissed() {

  }

  @Override
  public void onUserSynced(long userId, SubscriptionInfo subscription) {
    subscriptionInfo = subscription;
    // For premium users both upsell views are hidden; otherwise both are shown.
    if (subscriptionInfo.premium) {
      llPremiumOption.setVisibility(View.GONE);
      txtBuyPremium.setVisibility(View.GONE);
    } else {
      llPremiumOption.setVisibility(View.VISIBLE);
      txtBuyPremium.setVisibility(View.VISIBLE);
    }
    txtTotalCount.setVisibility(View.VISIBLE);
    // A user fetched in onResume had no id to look its plan up with there.
    if (creditInfo == null) {
      // The plan lookup runs only while no plan record has been loaded.
      creditPresenter.new PlanGrantTask(subscriptionInfo.id, true).execute();
    }
  }

  @Override
  public void onBillingReady() {

  }

  @Override
  public void onBillingUnavailable() {

  }

  @Override
  public void onPurchaseRequested(PurchaseEvent event) {
    // Both flags must be true for the paywall to open first; otherwise generation starts at once.
    // The paywall runs through premiumLauncher, so a RESULT_OK return triggers the request.
    if (getActivity().getResources().getBoolean(R.bool.premium_available)
        && getActivity().getResources().getBoolean(R.bool.show_paywall_at_send_click)) {
      Intent upgradeIntent =
          new Intent(getActivity(), OneTimePurchaseActivity.class);
      upgradeIntent.putExtra("startAsResult", true);
      premiumLauncher.launch(upgradeIntent, null);
    } else {
      generateVariation();
    }
  }

  @Override
  public void onRetryRequested() {
    // A billing retry sends the request again without repeating the count or credit checks.
    generateVariation();
  }

  public ActivityResultLauncher<Intent> premiumLauncher = registerForActivityResult(
      new ActivityResultContracts.StartActivityForResult(),
      new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
          int resultCode = result.getResultCode();
          // Any result other than RESULT_OK, such as the user backing out, leaves nothing
          // generated.
          if (resultCode == Activity.RESULT_OK) {
            generateVariation();
          }
        }
      });
}
