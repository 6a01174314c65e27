/*
 * Category screen built on the shared Pickup screen, with the favorites and author-info sections
 * left empty and the daily, all-time and recent sections as its only sections.
 */
package com.appspot.swisscodemonkeys.jokes;

import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.appspot.swisscodemonkeys.pickup.Pickup;

public class CategoryActivity extends Pickup {

	@Override
	protected void addFavorites(ViewFlipper viewFlipper, AdapterView.OnItemClickListener listener) {
		// don't show favorites in category views
	}

	@Override
	protected int[] getSections() {
		return new int[]{ R.string.category_daily, R.string.category_all_time, R.string.category_recent };
	}

	@Override
	protected void addAboutAuthor(ViewFlipper flipper) {
		// don't show author in category views
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
