/*
 * Robolectric test of the chooser screen. Two handlers for a plain-text ACTION_SEND are registered
 * on the shadow package manager, and ResolverActivity is launched with that intent wrapped as
 * EXTRA_INTENT. The test then clicks the chat entry and checks the intent that was started.
 */
package chooser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.appspot.swisscodemonkeys.pickup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import testing.AppRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class ResolverActivityTest {

	/**
	 * Fills only the package, class name and label, and sets applicationInfo with the same
	 * package.
	 */
	private static ResolveInfo handler(String pkg, String name, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		info.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void listsTheHandlersAndStartsThePickedOneWithTheWrappedIntent() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a joke")
				.putExtra("REPL_URL", "http://funny.example/joke/7");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send,
				handler("com.mail", "com.mail.Compose", "Mail"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send,
				handler("com.chat", "com.chat.Send", "Chat"));
		Intent wrapper = new Intent(RuntimeEnvironment.getApplication(), ResolverActivity.class)
				.putExtra(Intent.EXTRA_INTENT, send);

		ResolverActivity chooser = Robolectric.buildActivity(ResolverActivity.class, wrapper).setup().get();
		ListView list = chooser.findViewById(R.id.contentPanel);
		// the app itself takes shared text too
		assertEquals(3, list.getAdapter().getCount());
		// Finds the chat row by class name, so the test does not depend on the order of the list.
		int chat = 0;
		while (!((ResolveInfo) list.getAdapter().getItem(chat)).activityInfo.name.equals("com.chat.Send")) {
			chat++;
		}
		shadowOf(list).performItemClick(chat);

		// Both the standard EXTRA_TEXT and the custom REPL_URL extra must be carried over from the
		// wrapped intent to the started one.
		Intent started = shadowOf(chooser).getNextStartedActivity();
		assertEquals("com.chat.Send", started.getComponent().getClassName());
		assertEquals("a joke", started.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://funny.example/joke/7", started.getStringExtra("REPL_URL"));
	}
}
