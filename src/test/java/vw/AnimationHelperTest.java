/*
 * Tests the two-step flip of AnimationHelper.applyRotation on a FrameLayout added to a Jokes
 * screen. The animations are not run to their end here. Instead, end() reads Animation's private
 * mListener by reflection, calls onAnimationEnd itself, and then idles the main looper for any
 * work posted from that callback.
 */
package vw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appspot.swisscodemonkeys.jokes.Jokes;

import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import testing.AppTest;

public class AnimationHelperTest extends AppTest {

	private static void end(Animation animation) throws Exception {
		// mListener is a private field of android.view.animation.Animation; getDeclaredField
		// throws NoSuchFieldException if the framework names it differently.
		Field listener = Animation.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((Animation.AnimationListener) listener.get(animation)).onAnimationEnd(animation);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFlipSwapsTheViewsAtHalfTime() throws Exception {
		Jokes screen = Robolectric.buildActivity(Jokes.class).setup().get();
		FrameLayout parent = new FrameLayout(screen);
		((ViewGroup) screen.findViewById(android.R.id.content)).addView(parent);
		TextView oldView = new TextView(screen);
		TextView newView = new TextView(screen);
		parent.addView(oldView);
		parent.addView(newView);
		AnimationHelper helper = new AnimationHelper(parent);
		helper.applyRotation(oldView, newView);
		// Before the first half ends, the new view is hidden and the first-half animation is set
		// on the parent.
		assertEquals(View.GONE, newView.getVisibility());
		Animation firstHalf = parent.getAnimation();
		assertNotNull(firstHalf);
		end(firstHalf);
		// Ending the first half swaps the two views' visibility. Ending the second half leaves
		// newView as the parent's only child.
		assertEquals(View.GONE, oldView.getVisibility());
		assertEquals(View.VISIBLE, newView.getVisibility());
		end(parent.getAnimation());
		assertEquals(1, parent.getChildCount());
		assertEquals(newView, parent.getChildAt(0));
	}
}
