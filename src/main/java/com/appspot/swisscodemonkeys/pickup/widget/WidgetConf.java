/*
 * Configuration screen for adding a joke widget, and home of the preference key prefixes that all
 * widget classes share, each followed by the widget id. onCreate reads the widget id from the
 * launching intent and presets a cancelled result. It loads categories in the background unless a
 * default category is set, and restores any saved theme and category. Tapping the preview or its
 * next button cycles the theme in a live preview. The add button saves category and theme, draws
 * the widget once through JokeWidgetProvider, returns OK and starts the update service for the
 * first download.
 */
package com.appspot.swisscodemonkeys.pickup.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.pickup.Defaults;
import com.appspot.swisscodemonkeys.pickup.PickupActivity;
import com.appspot.swisscodemonkeys.pickup.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class WidgetConf extends PickupActivity implements OnClickListener {
	
	/**
	 * Example: LAST_MESSAGE for widget 17 is stored under "lastmsg17". WIDGET_ID is not a
	 * preference prefix but the name of an intent extra.
	 */
	public static final String WIDGET_ID = "widgetId";
	public static final String LAST_DATE = "lastdate";
	public static final String LAST_MESSAGE = "lastmsg";
	public static final String LAST_SEL_INDEX = "lastsel";
	public static final String THEME_CONF = "theme";
	public static final String CATEGORY_CONF = "category";
	public static final String LAST_CATEGORY = "lastcat";	
	public static final String LAST_UPDATE_TIMESTAMP = "lastupdate";
	public static final String LAST_ERROR = "lasterr";
	
	// This array contains all the images that are used as background for the widget.
	// For each drawable, there has to be a color defined in the next array.	
	public static final int THEME[] = {
		R.drawable.panel_background,
		R.drawable.widget_bg,
		R.drawable.shape_button_blue,
		R.drawable.sticky,
		R.drawable.tape,
		R.drawable.chrome,
		R.drawable.pinned
	};
	
	// This array contains the text color used for the background at index i in the THEME array.
	public static final int TEXT_COLOR[] = {
		0xFFDDDDDD,
		0xFFAAAAAA,
		0xFF444444,
		0xFF444444,
		0xFF444444,
		0xFF444444,
		0xFF444444		
	};
	
	/**
	 * Chosen category as a Joke whose id is the category id and whose message is its name; null
	 * until chosen or restored.
	 */
	private JokesDownloader.Joke category = null;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private LinearLayout preview;
	/**
	 * Theme index used when no theme is saved for this widget.
	 */
	private int theme = 5;
	private OnClickListener clickListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Wraps after the last entry: with 7 themes, index 6 goes to (6 + 1) % 7 = 0.
			theme = (theme + 1) % WidgetConf.THEME.length;
			setLayout(theme);
		}
	};
	
	/**
	 * The spinner stays disabled until the result arrives. An error result shows its message and
	 * closes the screen, which leaves the cancelled result that onCreate set.
	 */
	private void loadCategories(final Spinner s) {
		s.setEnabled(false);
		Toast.makeText(this, "Loading categories...", Toast.LENGTH_LONG).show();
		AsyncTask<Void, Void, JokesDownloader.JokeResult> task = new AsyncTask<Void, Void, JokesDownloader.JokeResult>() {

			@Override
			protected JokesDownloader.JokeResult doInBackground(Void... params) {
				return JokesDownloader.getCategories();
			}
			
			@Override
			protected void onPostExecute(final JokesDownloader.JokeResult result) {
				if (result.error) {
					Toast.makeText(WidgetConf.this, "Error: " + result.message, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				List<CharSequence> cats = new ArrayList<CharSequence>();
				for (JokesDownloader.Joke c : result.jokes) {
					cats.add(c.message);
				}
				ArrayAdapter<CharSequence> catlist = new ArrayAdapter<CharSequence>(
						WidgetConf.this, android.R.layout.simple_spinner_item, cats);
				catlist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s.setAdapter(catlist);
				s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Spinner positions follow the order of result.jokes, so pos indexes the
						// same category.
						category = result.jokes[pos];					
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						category = null;						
					}
					
				});
				s.setEnabled(true);
			}
			
		};
		task.execute();
	}
	
	/**
	 * Replaces the preview with a freshly inflated widget layout in the given theme, then makes
	 * the next button also cycle the theme.
	 */
	private void setLayout(int theme) {
		this.theme = theme;
		int bkg = THEME[this.theme];
		// Adding the layout that represents the widget
		View widgetView = getLayoutInflater().inflate(R.layout.widget, null);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ImageView res = (ImageView) widgetView.findViewById(R.id.background);
		res.setImageResource(bkg);
		TextView t = (TextView) widgetView.findViewById(R.id.joketext);
		t.setTextColor(TEXT_COLOR[this.theme]);
		preview.removeAllViews();
		preview.addView(widgetView, params);
		findViewById(R.id.nextbutton).setOnClickListener(clickListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.AddButton:
			// A category from Defaults lets the widget be added without a spinner choice; onCreate
			// hides the spinner in that case.
			if (category == null && Defaults.getInstance().getWidgetCategory() == null) {
				Toast.makeText(this, "You must select a category before adding the widget", Toast.LENGTH_LONG).show();
				return;
			}
			Context context = WidgetConf.this;

			// In case this is requested by the main Pickup application, the category
			// will be set on the instance of defaults. We need to save it so that
			// the freshly added widget has it from the beginning.
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = pref.edit();
			// Stored as "id;name" so Joke.fromString can split it; the Defaults fallback appends
			// ';' to give an empty name.
			editor.putString(CATEGORY_CONF + mAppWidgetId, 
					category != null ? category.toString() : (Defaults.getInstance().getWidgetCategory() + ";"));
			
			editor.putInt(THEME_CONF + mAppWidgetId, theme);
			editor.commit();
			
			// No jokes are saved for this id yet, so this first draw shows only placeholder text
			// from configureView.
			RemoteViews views = JokeWidgetProvider.configureView(context, mAppWidgetId);

			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(mAppWidgetId, views);
			
			GoogleAnalyticsTracker.getInstance().trackEvent("widget", "add", "theme " + theme, 0);

			// Make sure we pass back the original appWidgetId
			setConfigureResult(RESULT_OK);
			finish();
			
			// No last category is saved for this widget yet, so the service's first pass downloads
			// jokes for it right away.
			final Intent serviceIntent = new Intent(context, JokeWidgetUpdateService.class);
			context.startService(serviceIntent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The widget host passes the new widget's id; without it the screen closes at once.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish(); // Nothing we can do. Abort.
			return;
		}
		
		setContentView(R.layout.widget_config);
				
		Spinner s = (Spinner)findViewById(R.id.CategorySpinner);
		
		if (Defaults.getInstance().getWidgetCategory() == null) {
			loadCategories(s);
		} else {
			s.setVisibility(View.GONE);
			findViewById(R.id.TextView01).setVisibility(View.GONE);
		}
		
		// Set the result as early as possible, in case the user will leave the activity...
		setConfigureResult(RESULT_CANCELED);
		
		Button addButton = (Button)findViewById(R.id.AddButton);
		addButton.setOnClickListener(this);
		
		preview = (LinearLayout)findViewById(R.id.preview);

		// Restoring from settings
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Reconfiguring an existing id restores its saved theme and category, so Add works without
		// choosing a category again.
		theme = pref.getInt(THEME_CONF + mAppWidgetId, this.theme);
		String cat = pref.getString(CATEGORY_CONF + mAppWidgetId, null);		
		if (cat != null) {
			category = JokesDownloader.Joke.fromString(cat);
		}
		
		setLayout(theme);
		preview.setOnClickListener(clickListener);
	}
  
	/**
	 * The widget host reads the widget id from the result intent. onCreate sets RESULT_CANCELED,
	 * and Add later replaces it with RESULT_OK.
	 */
	public void setConfigureResult(int result) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(result, resultValue);
	}
	
}
