/*
 * Launches the Jokes activity against the servers, waits until its category list has rows, and
 * prints each row's name, count and last blurb. It then prints every showing dialog that has the
 * CheckBox01 box. Finally it lays out and draws the window at 480x800 and saves it as a PNG.
 */
package testing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.jokes.CategoryListView;
import com.appspot.swisscodemonkeys.jokes.Jokes;
import com.appspot.swisscodemonkeys.jokes.R;

import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app as its host does, against the stand-ins, and prints what the launcher
 * shows; saves a screenshot to target/start.png. Not part of the test run (mvn test -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();
		final CategoryListView list = jokes.findViewById(R.id.categoryListView);
		// The adapter is filled by background work, so the main looper is idled until at least one
		// row exists.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		System.out.println("Screen: " + jokes.getString(R.string.app_name_jokes));
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Passing a null convertView builds a fresh row for each index, straight from the
			// adapter, independent of what the list has laid out.
			View row = rows.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.categoryName)).getText() + " ("
					+ ((TextView) row.findViewById(R.id.count)).getText() + ")  "
					+ ((TextView) row.findViewById(R.id.lastBlurb)).getText());
		}
		// Only dialogs that are showing and contain CheckBox01 are printed; the cast assumes such
		// dialogs are AlertDialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			CheckBox box = d.findViewById(R.id.CheckBox01);
			if (d.isShowing() && box != null) {
				System.out.println("Dialog: " + Shadows.shadowOf((AlertDialog) d).getTitle() + " ["
						+ (box.isChecked() ? "x" : " ") + "] " + box.getText() + "  ["
						+ ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
			}
		}
		// The decor view is measured and laid out explicitly with EXACTLY specs so it has a
		// 480x800 size to draw into; without this it may draw nothing.
		View root = jokes.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
