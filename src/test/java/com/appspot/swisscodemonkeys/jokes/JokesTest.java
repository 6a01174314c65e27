package com.appspot.swisscodemonkeys.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import testing.AppTest;

public class JokesTest extends AppTest {

	@Test
	public void startListsTheCategories() {
		Jokes jokes = Robolectric.buildActivity(Jokes.class).setup().get();
		final CategoryListView list = (CategoryListView) jokes.findViewById(R.id.categoryListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(4, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("General", ((TextView) row.findViewById(R.id.categoryName)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.lastBlurb)).getText().toString().contains("Joke Keeper"));
	}
}
