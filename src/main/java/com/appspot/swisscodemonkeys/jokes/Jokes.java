/*
 * Main jokes screen, which lists categories and opens them. onCreate picks a category name from
 * the intent extra or from the device language. loadCategories then either parses the list saved
 * in the instance state or fetches it from the service in a background task behind a progress
 * dialog, offering a retry if the fetch fails. A first-start flag read from preferences shows a
 * welcome dialog that can add a home-screen shortcut, and writing preferences clears that flag.
 * Text shared to the app through a send intent is passed on to Video.
 */
package com.appspot.swisscodemonkeys.jokes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import cmn.SCMPreferenceActivity;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.pickup.AboutAuthor;
import com.appspot.swisscodemonkeys.pickup.PickupActivity;
import com.appspot.swisscodemonkeys.pickup.Video;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.protobuf.InvalidProtocolBufferException;

import vw.SCMView;

public class Jokes extends PickupActivity {
	
	/**
	 * Key of the first-start flag. A missing key reads as true.
	 */
	private static final String PREF_FIRST_START = "firstStart4";
	/**
	 * Must differ from PROGRESS_DIALOG, the loading dialog id.
	 */
	private static final int WELCOME_DIALOG = 16;
	
	private CategoryListView categoryListView;
	private Ratings.CategoryList categoryList;
	private String categoryName = "root";
	private boolean firstStart;

	/**
	 * Broadcasts a launcher request to install a shortcut for the given package, labelled with the
	 * app name and carrying the app icon when it is a bitmap. If the package is not installed, it
	 * logs the error and returns without broadcasting.
	 */
	public static void createLaunchShortCut(Context context, String pkgName) {
		PackageManager pkgManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pkgManager.getApplicationInfo(pkgName, 0); 
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Intent that the shortcut uses to launch the application.
		Intent launchIntent = pkgManager.getLaunchIntentForPackage(pkgName);
		Intent shortcutLauncher = new Intent();
		shortcutLauncher.setComponent(launchIntent.getComponent());
		// NEW_TASK lets the launcher start the shortcut from outside this app's task. CLEAR_TOP
		// brings an existing instance forward instead of stacking a new one on top.
		shortcutLauncher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		// Set the shortcutLauncher.
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutLauncher);
		// Set the name of this shortcut to application name.
		String shortcutName = applicationInfo.loadLabel(pkgManager).toString();
		if (null == shortcutName) shortcutName = pkgName;
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

		Drawable d = applicationInfo.loadIcon(pkgManager);
		// Other drawable types are skipped, and the shortcut then has no icon extra.
		if (d instanceof BitmapDrawable) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable) d).getBitmap());
		}
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intent);
	}
	
	/**
	 * A row with a category link opens another Jokes screen on the linked category list. Any other
	 * row opens CategoryActivity with a breadcrumb title: the app name, then " > ", then the
	 * category title.
	 */
	private final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps made before the list has loaded are ignored.
			if(categoryList == null) return;
			
			Ratings.Category category = categoryList.getCategory(position);
			
			if(category.hasCategoryLink()) {
				Intent intent = new Intent(Jokes.this, Jokes.class);
				intent.putExtra("category", category.getCategoryLink());
				intent.putExtra("title", getString(R.string.app_name_jokes));
				startActivity(intent);
				
				GoogleAnalyticsTracker.getInstance()
					.trackEvent("category", "open_link", category.getCategoryLink(), 0);
			} else {
				Intent intent = new Intent(Jokes.this, CategoryActivity.class);
				intent.putExtra("category", category.getId());
				intent.putExtra("title", getString(R.string.app_name_jokes) + " > " + category.getTitle());
				// This is a static field, so the title set here stays until the next tap
				// overwrites it.
				SCMView.EXTRA_KW = category.getTitle();
				startActivity(intent);
				
				GoogleAnalyticsTracker.getInstance()
					.trackEvent("category", "open", category.getId(), 0);
			}
		}
	};

	private View.OnClickListener createMyProfileClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Jokes.this, AboutAuthor.class);
				startActivity(intent);
				
				GoogleAnalyticsTracker.getInstance()
					.trackEvent("category", "my_profile", "", 0);
			}
		};
	}
	
	private View.OnClickListener createMyFavoritesClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same AboutAuthor screen as the profile button, switched to favorites
				// by the extra.
				Intent intent = new Intent(Jokes.this, AboutAuthor.class);
				intent.putExtra("favorites", true);
				startActivity(intent);
				
				GoogleAnalyticsTracker.getInstance()
					.trackEvent("category", "open_favorites", "", 0);
			}
		};
	}

	/**
	 * Restores the list from saved state without a network call; otherwise fetches it in the
	 * background behind the loading dialog.
	 */
	private void loadCategories(Bundle savedInstanceState) {
		byte[] categoriesBA = null;
		
		if(savedInstanceState != null) {
			categoriesBA = savedInstanceState.getByteArray("categoryList");
		}
		
		if(categoriesBA != null) {
			try {
				categoryList = Ratings.CategoryList.parseFrom(categoriesBA);
				categoryListView.setCategoryList(categoryList);
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
		} else {
			(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread. A null result is treated as failure in
					// onPostExecute.
					categoryList = service.getCategories(categoryName);
					return null;
				}
				protected void onPostExecute(Void result) {
					try {
						dismissDialog(PROGRESS_DIALOG);
					} catch (IllegalArgumentException e) {
						return; // the loading dialog is no longer shown
					}
					if(categoryList != null) {
						categoryListView.setCategoryList(categoryList);
					} else {
						// The error dialog is built only while the window is active and the
						// activity is not finishing.
						if(getWindow().isActive() && !isFinishing()) {
							try {
								new AlertDialog.Builder(Jokes.this)
									.setMessage(getString(R.string.loading_categories_failed))
									.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Passing null skips the saved state, so a fresh fetch
											// starts with its own progress dialog.
											loadCategories(null);
										}
									})
									.setTitle(getString(R.string.loading_error))
									.show();
							} catch(Exception e) {
								// showing the error dialog may fail; ignore it
								return;
							}
						}
					}
				}
				
				protected void onPreExecute() {
					// Runs on the UI thread before the fetch, so the dialog is already shown when
					// onPostExecute dismisses it.
					showDialog(PROGRESS_DIALOG);
				}
			}).execute();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(categoryList != null) {
			// Saved as serialized protobuf bytes under the key that loadCategories reads back.
			outState.putByteArray("categoryList", categoryList.toByteArray());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.categories);
		
		((Button)findViewById(R.id.my_profile)).setOnClickListener(createMyProfileClickListener());
		((Button)findViewById(R.id.favorites)).setOnClickListener(createMyFavoritesClickListener());
		
		categoryListView = (CategoryListView)findViewById(R.id.categoryListView);
		categoryListView.setOnItemClickListener(clickListener);

		final String language = getResources().getConfiguration().locale.getLanguage();
		
		// An explicit category extra wins. Otherwise, German-language devices start at jokes_de
		// and all others start at root.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("category")) {
			categoryName = getIntent().getExtras().getString("category");
		} else {
			if ("de".equals(language)) {
				categoryName = "jokes_de";
			} else {
				categoryName = "root";
			}
		}
		
		// Must run after categoryName is chosen, because the background fetch reads it.
		loadCategories(savedInstanceState);
		
		// Replacing the intent afterwards means getIntent no longer reports ACTION_SEND for the
		// text already handled.
		if(Intent.ACTION_SEND.equals(getIntent().getAction())) {
			String extra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
			
			// the shared text may be missing or empty
			if(extra != null && extra.length() > 0) {
				Video.handleSendIntent(this, extra, service);
			}
			
			// clear the handled intent
			setIntent(new Intent());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG: {
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.loading_jokes));
			progress.setIndeterminate(true);
			// Cancelling only closes the dialog. No cancel listener is set, so the background
			// fetch keeps running.
			progress.setCancelable(true);
			return progress;
		}
		case WELCOME_DIALOG: {
			AlertDialog.Builder welcomeDialog = new AlertDialog.Builder(this);
			LayoutInflater layoutInflater = getLayoutInflater();
			View layout = layoutInflater.inflate(R.layout.welcome_jokes, null);
			
			// The box is read when OK is pressed, so its state at that moment decides whether a
			// shortcut is made.
			final CheckBox createShortcut = (CheckBox) layout.findViewById(R.id.CheckBox01);
			
			DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (createShortcut.isChecked()) {
						createLaunchShortCut(Jokes.this, Jokes.class.getPackage().getName());
					}
				}
			};
			
			welcomeDialog.setTitle("Welcome to Funny Jokes")
					.setIcon(R.drawable.icon_jokes)
					.setView(layout).setPositiveButton("Ok", positiveButtonListener);
			
			return welcomeDialog.create();
		}
		default:
			// Only PROGRESS_DIALOG and WELCOME_DIALOG are shown by this activity.
			throw new IllegalArgumentException("Unknown dialog " + id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, so the dialog can show again until the flag is cleared.
		// showDialog reuses the dialog created for this id.
		if (firstStart) {
			showDialog(WELCOME_DIALOG);
		}
	}

	@Override
	protected void readPreferences(SharedPreferences prefs) {
		super.readPreferences(prefs);
		
		firstStart = prefs.getBoolean(PREF_FIRST_START, true);
	}
	
	@Override
	protected boolean writePreferences(SharedPreferences.Editor editor) {
		super.writePreferences(editor);
		// Always stores false, so once preferences have been written the welcome dialog no longer
		// shows.
		editor.putBoolean(PREF_FIRST_START, false);
		return true;
	}
	
	@Override
	protected void addExtraMenuItems(int base, Menu menu) {
		// Uses base itself as the item id, which is the value selectMenuItem checks for.
		menu.add(0, base, 0, getString(R.string.preferences))
				.setIcon(android.R.drawable.ic_menu_preferences);
	}
	
	@Override
	protected void selectMenuItem(int base, int id) {
		if(id == base) {
			SCMPreferenceActivity.startIntent(this, JokesPreferences.class);
		}
	}
	
	@Override
	protected String getExtraEmailLine() {
		return getString(R.string.extra_email_line_jokes);
	}

}
