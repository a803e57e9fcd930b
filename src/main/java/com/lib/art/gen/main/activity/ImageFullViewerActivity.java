/*
 * Shows one image full screen, loaded by Glide into a zoomable TouchImageView from either a URL or
 * a file path passed in the intent extras. onCreate picks the source, then loadImage starts the
 * request and hides the progress bar once it either succeeds or fails. The close button goes
 * through the same back handling as the system BACK key.
 */
package com.lib.art.gen.main.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import base.AppBaseActivity;

import com.app.ai.art.generator.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lib.art.gen.main.utilities.TouchImageView;

public class ImageFullViewerActivity extends AppBaseActivity implements View.OnClickListener {

    public String imageUrl = "" ;
    public String imagePath = "" ;

    public AppCompatImageView closeView ;
    public TouchImageView imagePreview ;
    public ProgressBar progressBar ;

    @Override
    public void onBackPressed() {
        // Going through the dispatcher lets any registered OnBackPressedCallback handle the press,
        // and the close button reuses this path.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_viewer);

        // url wins over path: the path extra is read only when the url key is absent, so an intent
        // carrying url="" together with a path leaves both fields empty and loads nothing.
        if(getIntent().getExtras().containsKey("url")){
            imageUrl = getIntent().getExtras().getString("url");
        }else if(getIntent().getExtras().containsKey("path")) {
            imagePath = getIntent().getExtras().getString("path");
        }

        closeView = findViewById(R.id.imvCloseView);
        imagePreview = findViewById(R.id.imvPreview);
        progressBar = findViewById(R.id.pBarImageFullView);

        closeView.setOnClickListener(this);

        String finalUrl = "" ;

        if(imageUrl.length() > 0){
            finalUrl = imageUrl ;
        }else if(imagePath.length()>0){
            finalUrl = imagePath ;
        }else{
            // With no source, no request starts and the progress bar stays as the layout set it.
            return;
        }

        loadImage(finalUrl);

    }

    public final void loadImage(String url){
        RequestManager requestManager = Glide.with(this);
        requestManager.as(Drawable.class)
                .load(url)
                .thumbnail(0.1F)
                .placeholder(R.mipmap.ic_loading_image)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ((ImageView) ((ImageViewTarget<?>) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on to set the loaded drawable on the view
                        // itself.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException error, Object model, Target<Drawable> target, boolean isFirstResource) {
                        ((ImageView) ((ImageViewTarget<?>) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
                        progressBar.setVisibility(View.GONE);
                        // Returning false here leaves Glide's normal failure handling for the
                        // target in place.
                        return false;
                    }
                })
                .into(imagePreview);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.imvCloseView:
                onBackPressed();
                break;
        }

    }
}
