/*
 * Shows the text-to-image history screen by inflating its layout without attaching it to the
 * container, and keeps the root view in a public field.
 */
package app.textimage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ai.art.generator.R;

import base.BaseFragment;

public class TextToImageHistoryFragment extends BaseFragment {

public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.frag_text_to_image_history, container,false);

        return view;
    }

}
