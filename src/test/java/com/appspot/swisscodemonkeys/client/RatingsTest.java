/*
 * Tests the rating client's data handling without a server: BlurbCollection keeping one BlurbList
 * per category, RatingsService.parseListsFromResult merging a chunked response into that
 * collection, and ProtoIO writing protobuf messages into one stream and splitting it back. list()
 * builds a BlurbList of the given category whose blurbs use each content string as both contents
 * and id. The class runs under AppRunner directly rather than extending AppTest.
 */
package com.appspot.swisscodemonkeys.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class RatingsTest {

	private static Ratings.BlurbList list(long category, String... contents) {
		Ratings.BlurbList.Builder b = Ratings.BlurbList.newBuilder().setCategory(category);
		for (String c : contents) {
			b.addList(Ratings.Blurb.newBuilder().setContents(c).setId(c));
		}
		return b.build();
	}

	@Test
	public void blurbCollectionKeepsOneListPerCategoryAndDropsUnknownOnes() {
		BlurbCollection collection = new BlurbCollection();
		// A later list for the same category replaces the earlier one, so c wins over b;
		// categories 1 and -5 are not kept, and get returns an empty list for them.
		collection.put(list(BlurbCollection.OLDEST, "a"));
		collection.put(list(BlurbCollection.ALL_TIME, "b"));
		collection.put(list(BlurbCollection.ALL_TIME, "c"));
		collection.put(list(1, "d"));
		collection.put(list(-5, "e"));
		assertEquals("a", collection.get(BlurbCollection.OLDEST).getList(0).getContents());
		assertEquals("c", collection.get(BlurbCollection.ALL_TIME).getList(0).getContents());
		assertEquals(0, collection.get(1).getListCount());
		assertEquals(0, collection.get(-5).getListCount());
	}

	@Test
	public void chunksOfResponsesAreMergedIntoTheirLists() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder longJoke = new StringBuilder();
		// 300 repetitions give a 600-character blurb, so that response's length needs the high
		// byte of its prefix.
		for (int i = 0; i < 300; i++) {
			longJoke.append("ha");
		}
		for (Ratings.BlurbList l : Arrays.asList(list(-3, "x", longJoke.toString()), list(-2, "y"))) {
			byte[] r = Ratings.Response.newBuilder().addBlurbList(l).build().toByteArray();
			// Each chunk is prefixed with its length as two bytes, low byte first; for example a
			// 620-byte response is written as 108, then 2.
			out.write(r.length & 0xff);
			out.write(r.length >> 8);
			out.write(r);
		}
		// parseListsFromResult is called by reflection with setAccessible, and the Boolean it
		// returns must be true.
		Method parse = RatingsService.class.getDeclaredMethod("parseListsFromResult", BlurbCollection.class,
				AppEngineComm.Result.class);
		parse.setAccessible(true);
		BlurbCollection collection = new BlurbCollection();
		// The service is built with null properties and detector, which this parse does not need.
		assertTrue((Boolean) parse.invoke(new RatingsService("jokes", null, null), collection,
				new AppEngineComm.Result(out.toByteArray())));
		assertEquals(longJoke.toString(), collection.get(-3).getList(1).getContents());
		assertEquals("y", collection.get(-2).getList(0).getContents());
	}

	@Test
	public void protoStreamGivesBackTheMessagesWritten() throws Exception {
		Ratings.Blurb inner = Ratings.Blurb.newBuilder().setContents("inner").setAverageRating(3.5f).build();
		// A nested message, a negative id, a float and a boolean check that each field type
		// survives the round trip.
		Ratings.Blurb outer = Ratings.Blurb.newBuilder().setContents("outer").setLastBlurb(inner).setCreatorId(-7L)
				.setOwnedByUser(true).build();
		Ratings.UserProfile profile = Ratings.UserProfile.newBuilder().setNickname("kim")
				.setGender(Ratings.UserProfile.Gender.FEMALE).setBirthday(-86400000L).build();
		Ratings.BlurbList blurbs = Ratings.BlurbList.newBuilder().addList(outer).addList(inner).setCategory(-4)
				.setNext("n").build();

		List<byte[]> back = ProtoIO.extractMessages(ProtoIO.writeMessagesProto(Arrays.asList(outer, profile, blurbs)));

		assertEquals(3, back.size());
		Ratings.Blurb b = Ratings.Blurb.parseFrom(back.get(0));
		assertEquals("inner", b.getLastBlurb().getContents());
		assertEquals(3.5f, b.getLastBlurb().getAverageRating(), 0f);
		assertEquals(-7L, b.getCreatorId());
		assertTrue(b.getOwnedByUser());
		Ratings.UserProfile p = Ratings.UserProfile.parseFrom(back.get(1));
		assertEquals(Ratings.UserProfile.Gender.FEMALE, p.getGender());
		assertEquals(-86400000L, p.getBirthday());
		Ratings.BlurbList l = Ratings.BlurbList.parseFrom(back.get(2));
		assertEquals(-4L, l.getCategory());
		assertEquals(2, l.getListCount());
		assertEquals("n", l.getNext());
		// writeMessagesProto of a message yields a stream as long as writeMessages of that
		// message's serialized bytes.
		assertEquals(ProtoIO.writeMessages(Arrays.asList(outer.toByteArray())).length,
				ProtoIO.writeMessagesProto(Arrays.asList(outer)).length);
	}
}
