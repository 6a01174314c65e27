/*
 * Renders each joke widget from values saved in the default shared preferences and writes new
 * results back. onUpdate redraws each requested widget from saved state without network access,
 * then starts JokeWidgetUpdateService, which downloads jokes and hands them to updateWidget.
 * updateWidget saves successful results and redraws through configureView. Saved keys are the
 * WidgetConf prefixes followed by the widget id, so each widget keeps its own theme, jokes and
 * selected index.
 */
package com.appspot.swisscodemonkeys.pickup.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.appspot.swisscodemonkeys.pickup.R;

public class JokeWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			int id = appWidgetIds[i];
			RemoteViews updateViews = configureView(context, id);
			appWidgetManager.updateAppWidget(id, updateViews);
		}
		
		// The intent has no action, so the service runs its full refresh pass rather than the open
		// or next handling.
		final Intent intent = new Intent(context, JokeWidgetUpdateService.class);
		context.startService(intent);
	}

	public static RemoteViews configureView(Context context, int id) {
		RemoteViews returnedViews = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		int lastTheme = prefs.getInt(WidgetConf.THEME_CONF + id, 0);
		
		int lastThemeAdjusted = 0;
		
		// A stored index outside THEME falls back to 0. The same index then picks from TEXT_COLOR
		// below, so both arrays must keep the same length.
		if (lastTheme >= 0 && lastTheme < WidgetConf.THEME.length) {
			lastThemeAdjusted = lastTheme;
		}
		
		returnedViews.setImageViewResource(R.id.background, WidgetConf.THEME[lastThemeAdjusted]);
		
		String jokes = prefs.getString(WidgetConf.LAST_MESSAGE + id, context.getString(R.string.loading));
		
		// Any failure in this block shows the fixed error text instead. Examples are saved text
		// that is not a JSON array, or a saved index past the end of the list, such as index 0 of
		// an empty array.
		try {
			JokesDownloader.JokeResult res = new JokesDownloader.JokeResult(jokes, false);
			int last = prefs.getInt(WidgetConf.LAST_SEL_INDEX + id, 0);
			String txt = res.jokes[last].message.trim();
			// Example: a 130-character joke becomes its first 120 characters plus "...", 123
			// characters in all, while one of exactly 125 characters is kept whole.
			if (txt.length() > 125) txt = txt.substring(0, 120) + "...";
			returnedViews.setTextViewText(R.id.joketext, txt);
		} catch (Exception e) {
			e.printStackTrace();
			returnedViews.setTextViewText(R.id.joketext, "The jokes could not be loaded. The program will retry later.");
		}
		
		returnedViews.setTextColor(R.id.joketext, WidgetConf.TEXT_COLOR[lastThemeAdjusted]);
		
		// Register an onClickListener
		Intent intent = new Intent(context, JokeWidgetUpdateService.class);
		intent.setAction("open" + id);
		intent.putExtra(WidgetConf.WIDGET_ID, id);
		// Both pending intents use request code 0, but their actions differ ("open" or "next" plus
		// the widget id), so each widget and each button gets its own pending intent instead of
		// sharing one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		returnedViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
		
		// Register an onClickListener for the next button
		intent = new Intent(context, JokeWidgetUpdateService.class);
		intent.setAction("next" + id);
		intent.putExtra(WidgetConf.WIDGET_ID, id);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		returnedViews.setOnClickPendingIntent(R.id.nextbutton, pendingIntent);				

		return returnedViews;
	}
	
	/** Updates the widget and saves the result to the widget. */
	public static void updateWidget(Context context, int id, JokesDownloader.JokeResult res, int index) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// On error the old jokes and index stay saved and the index argument is dropped, so the
		// redraw below keeps showing the last good joke.
		if (!res.error) {
			// We only overwrite the saved jokes if this was a successful operation.
			Editor edit = pref.edit();
			edit.putString(WidgetConf.LAST_MESSAGE + id, res.toString());
			edit.putInt(WidgetConf.LAST_SEL_INDEX + id, index);
			edit.commit();
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews updateViews = configureView(context, id);
		appWidgetManager.updateAppWidget(id, updateViews);
	}	
}
