/*
 * Calls RatingsService methods end to end, each through service(), which builds the service for
 * the jokes app with the given BrowserDetect. The tests cover thread titles and finding threads by
 * installed package, reading a message longer than 32 KB, chat info setting the detector's agent,
 * bulk user profiles, and the length-prefixed stream format of ProtoIO.
 */
package com.appspot.swisscodemonkeys.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cmn.AppProperties;
import cmn.BrowserDetect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import testing.AppTest;

public class RatingsServiceLibraryTest extends AppTest {

	private static RatingsService service(BrowserDetect detector) {
		return new RatingsService("jokes", AppProperties.get(RuntimeEnvironment.getApplication()), detector);
	}

	@Test
	public void threadsAreAddedUnderUniqueTitlesAndFoundByApp() {
		RatingsService service = service(BrowserDetect.getFakeDetector());
		// A title is free until a thread with it exists; after that, checkTitle refuses it with a
		// non-empty error.
		assertTrue(service.checkTitle("Chess talk").getOk());
		assertTrue(service.addThread("Chess talk", "Who plays?", "com.example.chess"));
		Ratings.ChannelTitle taken = service.checkTitle("Chess talk");
		assertFalse(taken.getOk());
		assertTrue(taken.getError().length() > 0);

		PackageInfo chess = new PackageInfo();
		chess.packageName = "com.example.chess";
		chess.applicationInfo = new ApplicationInfo();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.none";
		// Only packages with threads come back, so com.example.none adds nothing and the list has
		// one entry; that thread's id then finds both its comment and its own message.
		Ratings.BlurbList threads = service.retrieveAppThreads(Arrays.asList(chess, other));
		assertEquals(1, threads.getListCount());
		assertEquals("Chess talk", threads.getList(0).getContents());
		assertEquals("Who plays?", service.getComments("", threads.getList(0).getId()).getList(0).getContents());
		assertEquals("Chess talk", service.getSingleMessage(threads.getList(0).getId()).getList(0).getContents());
	}

	@Test
	public void aListOfMoreThan32KbIsRead() {
		RatingsService service = service(BrowserDetect.getFakeDetector());
		// 32 KB is 32,768 bytes, and 40,000 characters of 'a' go past it, so a read cut at that
		// size would fail the length check.
		char[] joke = new char[40000];
		Arrays.fill(joke, 'a');
		service.addMessage(new String(joke), "long");
		assertEquals(40000, service.getMessages(-3, "", "long").getList(0).getContents().length());
	}

	@Test
	public void chatInfoReplacesTheAgentAndProfilesComeInBulk() {
		BrowserDetect detector = BrowserDetect.getFakeDetector();
		RatingsService service = service(detector);
		Ratings.Blurb chat = service.getChatInfo();
		// getChatInfo sets the detector's agent to the blurb's browser replacement.
		assertEquals(chat.getBrowserReplacement(), detector.getAgent());
		assertTrue(detector.getAgent().startsWith("Mozilla/5.0"));

		Ratings.UserProfile.Builder me = Ratings.UserProfile.newBuilder().setNickname("Bulk");
		assertTrue(service.saveProfile(me.build()));
		List<Ratings.UserProfile> others = new ArrayList<Ratings.UserProfile>();
		// loadBulkUsers returns the caller's own profile and fills the given list with one other
		// profile.
		Ratings.UserProfile own = service.loadBulkUsers(1, others, true);
		assertEquals("Bulk", own.getNickname());
		assertEquals(1, others.size());
		others.clear();
		assertTrue(service.loadChatConfig(others, null, null) != null);
		assertTrue(others.size() >= 1);
		for (Ratings.UserProfile p : others) {
			// The chat config's list holds other users only, never the caller.
			assertFalse(p.getUserId() == own.getUserId());
		}
	}

	@Test
	public void protoStreamsOfRawMessagesEndWithMinusOne() throws Exception {
		byte[] stream = ProtoIO.writeMessages(Arrays.asList(new byte[] { 1, 2 }, new byte[0]));
		// Each message is written after its length, so the two-byte message takes 3 bytes and the
		// empty one 1, and the stream ends with 5 bytes for the closing -1: 3 + 1 + 5 = 9.
		assertEquals(Arrays.asList(2, 0), Arrays.asList(ProtoIO.extractMessages(stream).get(0).length,
				ProtoIO.extractMessages(stream).get(1).length));
		assertEquals(3 + 1 + 5, stream.length);
	}
}
