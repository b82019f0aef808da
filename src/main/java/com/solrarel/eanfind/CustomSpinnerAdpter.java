/*
 * Builds every row of the price spinner, for both the closed spinner and its drop-down list, by
 * inflating the given layout and filling it from the SpinnerModel at that position. A new row is
 * inflated on every call and convertView is never reused, so both getView and getDropDownView
 * return a fresh view each time.
 */
package com.solrarel.eanfind;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lignes du spinner des prix : le drapeau du pays et le prix "à partir de".
 */
public class CustomSpinnerAdpter extends ArrayAdapter<SpinnerModel> {
	private Activity activity;
	private int layout;

	public CustomSpinnerAdpter(Activity activity, int layout, ArrayList<SpinnerModel> data, Resources res) {
		super(activity, layout, data);
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, parent);
	}

	/**
	 * The row is inflated with attachToRoot false, so the parent is used only for layout
	 * parameters. The layout must contain an ImageView with id img, which gets the model's
	 * drawable resource id, and a TextView with id prix, which gets the price text as it is
	 * already formatted.
	 */
	private View getCustomView(int position, ViewGroup parent) {
		View row = activity.getLayoutInflater().inflate(layout, parent, false);
		((ImageView) row.findViewById(R.id.img)).setImageResource(getItem(position).getImage());
		((TextView) row.findViewById(R.id.prix)).setText(getItem(position).getPrice());
		return row;
	}
}
