package com.pridero.android.voicechanger;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter that shows every item, both closed and in the drop-down, in the Roboto-Regular
 * asset font.
 */
class FontArrayAdapter extends ArrayAdapter<String> {
  final PlayerFragment fragment;

  FontArrayAdapter(PlayerFragment fragment, Context c, int resource, String[] objects) {
    super(c, resource, objects);
    this.fragment = fragment;
  }

  /**
   * Overrides to change font typefaces on spinner.
   *
   * @param position    position
   * @param convertView view to be converted
   * @param parent      main parent view
   * @return view reflecting whose font has changed
   */

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View v = super.getDropDownView(position, convertView, parent);
    AssetManager assetMan = fragment.getActivity().getAssets();

    // The cast requires the item layout root to be a TextView. The font asset is loaded again on
    // every call.
    Typeface font = Typeface.createFromAsset(assetMan, "Roboto-Regular.ttf");
    ((TextView) v).setTypeface(font);
    return v;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    // Same as getDropDownView; the fragment must be attached, since getActivity() is dereferenced.
    AssetManager assetMan = fragment.getActivity().getAssets();
    Typeface font = Typeface.createFromAsset(assetMan, "Roboto-Regular.ttf");
    ((TextView) v).setTypeface(font);
    return v;
  }
}
