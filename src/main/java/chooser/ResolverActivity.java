/*
 * Reads the Intent passed as Intent.EXTRA_INTENT, asks the PackageManager which activities can
 * take it, and shows them through an anonymous adapter over the activities field. Tapping a row
 * sends a copy of that Intent to the chosen activity and closes the screen. onCreate sets both
 * fields, and both the adapter and the click listener read them.
 */
package chooser;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.pickup.R;

import java.util.List;

/**
 * The share chooser: lists the activities that handle the Intent given as Intent.EXTRA_INTENT,
 * with icon and label, and starts the one picked with that Intent.
 */
public class ResolverActivity extends Activity {
	private Intent target;
	private List<ResolveInfo> activities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		// With no Intent to forward there is nothing to list, so the screen closes; the return
		// skips the rest of onCreate.
		if (target == null) {
			finish();
			return;
		}
		final PackageManager pm = getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities whose filters declare the default category. An
		// empty result leaves an empty list on screen.
		activities = pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY);
		setContentView(R.layout.chooser_dialog);
		ListView list = (ListView) findViewById(R.id.contentPanel);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return activities.size();
			}

			@Override
			public Object getItem(int position) {
				return activities.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused as the list scrolls, so only a new row is inflated.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.chooser_list_item, parent, false);
				}
				ResolveInfo info = activities.get(position);
				((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
				((TextView) convertView.findViewById(R.id.text1)).setText(info.loadLabel(pm));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = activities.get(position);
				// The copy gets an explicit component, so the system starts exactly the picked
				// activity and does not resolve the Intent again.
				Intent intent = new Intent(target);
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				startActivity(intent);
				finish();
			}
		});
	}
}
