package com.lib.art.gen.main.activity;

import a3.k_2;
import a3.r_2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import base.AppBaseActivity;

import com.app.ai.art.generator.R;
import com.lib.art.gen.main.utilities.TouchImageView;

import r3.h_2;

import u2.i_2;

/**
 * Shows one image full screen, taken from the "url" or "path" extra.
 */
public class ImageFullViewerActivity extends AppBaseActivity implements View.OnClickListener {

    public String imageUrl = "" ;
    public String imagePath = "" ;

    public AppCompatImageView closeView ;
    public TouchImageView imagePreview ;
    public ProgressBar progressBar ;

    @Override
    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_viewer);

        // Extras must be present. "url" is checked first, so "path" is read only when the "url"
        // key is absent; an empty "url" value still blocks "path".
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
            // With no usable source the screen stays open, nothing is loaded and the progress bar
            // is left as the layout sets it.
            return;
        }

        loadImage(finalUrl);

    }

    public final void loadImage(String url){
        i_2 requestManager = u2.b_2.b(this).h.d(this);
        ((u2.h_2) ((u2.h_2) ((u2.h_2) new u2.h_2<>(requestManager.b, requestManager, Drawable.class, requestManager.c)
                .D(url)
                .F(0.1F)
                .j(R.mipmap.ic_loading_image))
                .f())
                .e(k_2.a))
                .C(new q3.e_2() {
                    // Both callbacks hide the progress bar. This one puts the target view on a
                    // software layer, and the other sets no layer.
                    @Override
                    public boolean a(Object resource, Object model, h_2 target, x2.a_2 dataSource, boolean isFirstResource) {
                        ((ImageView) ((r3.e_2) target).a).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean b(r_2 error, Object model, h_2 target, boolean isFirstResource) {
                        ((ImageView) ((r3.e_2) target).a).setLayerType(View.LAYER_TYPE_NONE, null);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .B(imagePreview);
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
