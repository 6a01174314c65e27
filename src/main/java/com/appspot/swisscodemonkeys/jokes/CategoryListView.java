/*
 * List view that shows a category list supplied by a caller. setCategoryList stores the list and
 * attaches the one adapter built over that field. The adapter reads the field on every call, so
 * rows always reflect the list that was set last. Each row shows the category title and comment
 * count and, when there is one, author info for the last blurb.
 */
package com.appspot.swisscodemonkeys.jokes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.BlurbListWidget;

public class CategoryListView extends ListView {
	
	protected Ratings.CategoryList categoryList = null;
	protected BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Before any list is set the view shows no rows. The other adapter methods assume a
			// list exists, which holds because the list view only asks for positions below this
			// count.
			if(categoryList == null) return 0;
			return categoryList.getCategoryCount();
		}

		@Override
		public Object getItem(int position) {
			return categoryList.getCategory(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is. A new row is inflated with attachToRoot false
			// because the list view adds the row itself.
			if(convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
			}
			
			Ratings.Category category = categoryList.getCategory(position);
			
			TextView titleText = (TextView)convertView.findViewById(R.id.categoryName);
			titleText.setText(category.getTitle());
			TextView countView = (TextView)convertView.findViewById(R.id.count);
			// Appending an empty string turns the count into text. Passing the int directly would
			// pick setText(int), which treats it as a resource id.
			countView.setText(category.getCommentCount() + "");
			
			TextView lastBlurbView = (TextView)convertView.findViewById(R.id.lastBlurb);
			if(category.hasLastBlurb()) {
				lastBlurbView.setText(BlurbListWidget.getBlurbAuthorInfo(getResources(), category.getLastBlurb()));
				lastBlurbView.setVisibility(View.VISIBLE);
			} else {
				// GONE also hides text left over from a recycled row that did have a last blurb.
				lastBlurbView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	};

	public CategoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCategoryList(Ratings.CategoryList list) {
		categoryList = list;
		// Setting the adapter again makes the view reload its rows from the new list.
		setAdapter(adapter);
	}
}
