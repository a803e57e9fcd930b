package app.torleren;

import android.view.View;
import android.widget.AdapterView;

/**
 * The size dropdown's listener. The dropdown writes the choice into its field itself, and the
 * field is read when generating, so a pick needs nothing more here.
 */
public class SizeItemClickListener implements AdapterView.OnItemClickListener {

  public final ImageVariationFragment fragment;

  public SizeItemClickListener(ImageVariationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
  }
}
