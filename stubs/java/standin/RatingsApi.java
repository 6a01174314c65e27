// Stand-in for the app's own ratings API (ratings-api.example, its profile cache
// profile-store.example, the widget's JSON on jokes.example and the image hosts app-backend.example
// and pickup.example): a small working replacement that keeps users, jokes, comments, votes,
// favourites, flags, profiles and images in memory, seeded with the categories and jokes of
// stubs/data/categories.txt, and answers in the forms RatingsService reads (CHUNK, PROTO, STREAM).
package standin;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RatingsApi {
	static final int PAGE = 10;

	public static class User {
		int id;
		String nickname = "";
		String about = "";
		Ratings.UserProfile.Gender gender;
		long birthday;
		String imageUrl;
	}

	public static class Post {
		String id;
		String parent;
		public User creator;
		String contents;
		String url;
		String imageUrl;
		int time;
		long category;
		public boolean allowCommenting = true;
		public final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
		public final List<Integer> flags = new ArrayList<Integer>();
	}

	/** A category: parent, id, title and, for a sub-list, its link. */
	final List<String[]> categories = new ArrayList<String[]>();
	final Map<String, User> users = new HashMap<String, User>();
	public final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	final Map<Integer, Set<String>> favorites = new HashMap<Integer, Set<String>>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextPostId = 1;
	private final String dataDir;

	RatingsApi(String dataDir) throws IOException {
		this.dataDir = dataDir;
		User keeper = user("seed");
		keeper.nickname = "Joke Keeper";
		int time = (int) (System.currentTimeMillis() / 1000) - 3600;
		for (String line : Files.readAllLines(Paths.get(dataDir, "categories.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("category")) {
				categories.add(new String[] { f[1], f[2], f[3], f.length > 4 ? f[4] : null });
			} else if (f[0].equals("joke")) {
				add(keeper, f[1], f[2], null, time += 60);
			}
		}
	}

	public synchronized User user(String key) {
		User u = users.get(key);
		if (u == null) {
			u = new User();
			u.id = users.size() + 1;
			users.put(key, u);
		}
		return u;
	}

	User userById(int id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private Post add(User creator, String parent, String contents, String url, int time) {
		Post p = new Post();
		p.id = String.valueOf(nextPostId++);
		p.parent = parent;
		p.creator = creator;
		p.contents = contents;
		p.url = url;
		p.time = time;
		p.category = parent.startsWith("comment/") ? 2 : 0;
		posts.put(p.id, p);
		return p;
	}

	/** Comments of X are stored under "comment/X" and read under "X". */
	private List<Post> children(String parent) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.parent.equals(parent) || p.parent.equals("comment/" + parent)) {
				list.add(p);
			}
		}
		return list;
	}

	private static float average(Post p) {
		float sum = 0;
		for (int v : p.votes.values()) {
			sum += v;
		}
		return p.votes.isEmpty() ? 0 : sum / p.votes.size();
	}

	private Ratings.Blurb blurb(Post p, User requester) {
		Ratings.Blurb.Builder b = Ratings.Blurb.newBuilder().setId(p.id).setContents(p.contents)
				.setNickname(p.creator.nickname).setGenerationTime(p.time).setCreatorId(p.creator.id)
				.setRatings(p.votes.size()).setAverageRating(average(p)).setCommentCount(children(p.id).size())
				.setAllowCommenting(p.allowCommenting).setOwnedByUser(p.creator == requester).setCategory(p.category);
		if (p.url != null) {
			b.setUrl(p.url);
		}
		if (p.imageUrl != null) {
			b.setImageUrl(p.imageUrl);
		}
		return b.build();
	}

	private Ratings.UserProfile profile(User u) {
		Ratings.UserProfile.Builder b = Ratings.UserProfile.newBuilder().setUserId(u.id).setNickname(u.nickname)
				.setAbout(u.about);
		if (u.gender != null) {
			b.setGender(u.gender);
		}
		if (u.birthday != 0) {
			Calendar born = Calendar.getInstance();
			born.setTimeInMillis(u.birthday);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			b.setBirthday(u.birthday).setAge(age);
		}
		if (u.imageUrl != null) {
			b.setImageUrl(u.imageUrl);
		}
		return b.build();
	}

	/** One page of posts, from the offset in "next"; the list's next is "" at the end. */
	private Ratings.BlurbList page(List<Post> all, long category, String next, User requester) {
		int from = next == null || next.length() == 0 ? 0 : Integer.parseInt(next);
		Ratings.BlurbList.Builder list = Ratings.BlurbList.newBuilder().setCategory(category);
		for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
			list.addList(blurb(all.get(i), requester));
		}
		return list.setNext(from + PAGE < all.size() ? String.valueOf(from + PAGE) : "").build();
	}

	/** The CHUNK form: each Response prefixed by its length, two bytes little-endian. */
	static byte[] chunk(Ratings.BlurbList list) {
		byte[] r = Ratings.Response.newBuilder().addBlurbList(list).build().toByteArray();
		byte[] out = new byte[r.length + 2];
		out[0] = (byte) r.length;
		out[1] = (byte) (r.length >> 8);
		System.arraycopy(r, 0, out, 2, r.length);
		return out;
	}

	/** The STREAM form: varint length + bytes, ending with varint -1. */
	static byte[] stream(List<? extends MessageLite> messages) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.google.protobuf.CodedOutputStream os = com.google.protobuf.CodedOutputStream.newInstance(out);
		for (MessageLite m : messages) {
			os.writeRawVarint32(m.getSerializedSize());
			m.writeTo(os);
		}
		os.writeRawVarint32(-1);
		os.flush();
		return out.toByteArray();
	}

	private static boolean isComment(Post p) {
		return p.category == 2;
	}

	/** Answers one ratings API action of the user with the given "id" header. */
	synchronized byte[] handle(String action, Map<String, String> q, byte[] body, String userKey) throws IOException {
		User me = user(userKey == null ? "" : userKey);
		Post post = q.get("id") == null ? null : posts.get(q.get("id"));
		int now = (int) (System.currentTimeMillis() / 1000);
		switch (action) {
		case "get_categories": {
			Ratings.CategoryList.Builder list = Ratings.CategoryList.newBuilder();
			for (String[] c : categories) {
				if (!c[0].equals(q.get("parent"))) {
					continue;
				}
				Ratings.Category.Builder b = Ratings.Category.newBuilder().setId(c[1]).setTitle(c[2]);
				List<Post> jokes = children(c[1]);
				b.setCommentCount(jokes.size());
				if (!jokes.isEmpty()) {
					b.setLastBlurb(blurb(jokes.get(jokes.size() - 1), me));
				}
				if (c[3] != null) {
					b.setCategoryLink(c[3]);
				}
				list.addCategory(b);
			}
			return list.build().toByteArray();
		}
		case "getmsg": {
			final int cat = Integer.parseInt(q.get("cat"));
			List<Post> all = children(q.get("parent"));
			if (cat == -2) {
				List<Post> today = new ArrayList<Post>();
				for (Post p : all) {
					if (p.time >= now - 24 * 3600) {
						today.add(p);
					}
				}
				all = today;
			}
			if (cat == 0) {
				Collections.sort(all, new Comparator<Post>() {
					public int compare(Post a, Post b) {
						return Float.compare(average(b), average(a));
					}
				});
			} else if (cat == -3 || cat == -2) {
				Collections.reverse(all);
			} else if (cat != -4) {
				all.clear();
			}
			return chunk(page(all, cat, q.get("next"), me));
		}
		case "getmsg_user": {
			String id = q.get("user_id");
			User author = id == null || id.equals("0") ? me : userById(Integer.parseInt(id));
			List<Post> all = new ArrayList<Post>();
			for (Post p : posts.values()) {
				if (p.creator == author && !isComment(p)) {
					all.add(0, p);
				}
			}
			return chunk(page(all, -1, q.get("next"), me));
		}
		case "getfavorites": {
			List<Post> all = new ArrayList<Post>();
			for (String id : favorites(me)) {
				if (posts.containsKey(id)) {
					all.add(posts.get(id));
				}
			}
			return page(all, 0, q.get("next"), me).toByteArray();
		}
		case "get_message": {
			Ratings.BlurbList.Builder list = Ratings.BlurbList.newBuilder();
			if (post != null) {
				list.addList(blurb(post, me));
			}
			return list.build().toByteArray();
		}
		case "add": {
			Ratings.Blurb in = Ratings.Blurb.parseFrom(body);
			if (in.getContents().trim().length() == 0) {
				return Ratings.Blurb.newBuilder().setContents("Please write something first.").build().toByteArray();
			}
			String url = in.hasUrl() ? in.getUrl() : null;
			String video = url != null && url.startsWith("yt:") ? url.substring(3) : null;
			if (video != null) {
				url = "http://www.youtube.com/watch?v=" + video;
			}
			Post p = add(me, q.get("parent"), in.getContents(), url, in.hasGenerationTime() ? in.getGenerationTime() : now);
			if (video != null) {
				p.imageUrl = "/thumbnails/" + video + ".png";
			}
			return Ratings.Blurb.newBuilder().setLastBlurb(blurb(p, me)).build().toByteArray();
		}
		case "get_details": {
			if (post == null) {
				return new byte[0];
			}
			Ratings.BlurbDetails.Builder d = Ratings.BlurbDetails.newBuilder()
					.setFavorited(favorites(me).contains(post.id)).setProfile(profile(post.creator))
					.setOwnedByUser(post.creator == me).setAllowCommenting(post.allowCommenting).setExternalId(post.id);
			if (post.votes.containsKey(me.id)) {
				d.setRating(post.votes.get(me.id));
			}
			return d.build().toByteArray();
		}
		case "vote":
			if (post != null) {
				post.votes.put(me.id, Integer.parseInt(q.get("rating")));
			}
			return new byte[0];
		case "favorite":
			if (post != null) {
				if ("1".equals(q.get("favorited"))) {
					favorites(me).add(post.id);
				} else {
					favorites(me).remove(post.id);
				}
			}
			return new byte[0];
		case "flag":
			if (post != null) {
				post.flags.add(Integer.parseInt(q.get("reason")));
			}
			return new byte[0];
		case "delete":
			if (post != null) {
				Post parent = isComment(post) ? posts.get(post.parent.substring("comment/".length())) : null;
				if (post.creator == me || (parent != null && parent.creator == me)) {
					posts.remove(post.id);
				}
			}
			return new byte[0];
		case "set_commenting":
			if (post != null && post.creator == me) {
				post.allowCommenting = "1".equals(q.get("allow"));
			}
			return new byte[0];
		case "load_profile": {
			String id = q.get("user_id");
			User u = id == null ? me : userById(Integer.parseInt(id));
			return u == null ? new byte[0] : profile(u).toByteArray();
		}
		case "save_profile": {
			Ratings.UserProfile in = Ratings.UserProfile.parseFrom(body);
			me.nickname = in.getNickname();
			me.about = in.getAbout();
			me.gender = in.hasGender() ? in.getGender() : null;
			me.birthday = in.getBirthday();
			return new byte[0];
		}
		case "upload_image": {
			String path = "/images/" + (images.size() + 1) + ".jpg";
			images.put(path, Ratings.Image.parseFrom(body).getContent().toByteArray());
			me.imageUrl = path;
			return new byte[0];
		}
		case "addthread": {
			Ratings.BlurbList in = Ratings.BlurbList.parseFrom(body);
			Post thread = add(me, q.get("parent"), in.getList(0).getContents(), null, in.getList(0).getGenerationTime());
			if (in.getListCount() > 1) {
				add(me, "comment/" + thread.id, in.getList(1).getContents(), null, in.getList(1).getGenerationTime());
			}
			return new byte[0];
		}
		case "checktitle": {
			Ratings.ChannelTitle in = Ratings.ChannelTitle.parseFrom(body);
			for (Post p : posts.values()) {
				if (!isComment(p) && p.contents.equalsIgnoreCase(in.getTitle().trim())) {
					return in.toBuilder().setOk(false).setError("This title is already used.").build().toByteArray();
				}
			}
			return in.toBuilder().setOk(true).build().toByteArray();
		}
		case "chat_fetch": {
			Ratings.Blurb.Builder b = Ratings.Blurb.newBuilder().setContents("chat").setNickname(me.nickname);
			// a client that could not tell its browser gets the agent the chat pages are made for
			if (q.get("ag") == null || q.get("ag").length() == 0) {
				b.setBrowserReplacement("Mozilla/5.0 (Linux; U; Android) AppleWebKit/533.1 Mobile Safari/533.1");
			}
			return stream(Collections.singletonList(b.build()));
		}
		case "get_chat_config":
		case "bulkusers": {
			List<MessageLite> out = new ArrayList<MessageLite>();
			out.add(action.equals("bulkusers") ? profile(me) : Ratings.ChatConfig.getDefaultInstance());
			int max = action.equals("bulkusers") ? Integer.parseInt(q.get("id")) : Integer.MAX_VALUE;
			for (User u : users.values()) {
				if (u != me && out.size() <= max) {
					out.add(profile(u));
				}
			}
			return stream(out);
		}
		case "appthreads": {
			Ratings.BlurbList.Builder list = Ratings.BlurbList.newBuilder();
			com.google.protobuf.CodedInputStream in = com.google.protobuf.CodedInputStream.newInstance(body);
			for (int len = in.readRawVarint32(); len != -1; len = in.readRawVarint32()) {
				String pkg = Ratings.App.parseFrom(in.readRawBytes(len)).getPackage();
				for (Post p : children(pkg)) {
					if (!isComment(p)) {
						list.addList(blurb(p, me));
					}
				}
			}
			return list.build().toByteArray();
		}
		default:
			return new byte[0];
		}
	}

	private Set<String> favorites(User u) {
		Set<String> f = favorites.get(u.id);
		if (f == null) {
			f = new HashSet<String>();
			favorites.put(u.id, f);
		}
		return f;
	}

	/** jokes.example/api/jokewidget/json_cats and json_jokes?parent=: one line of JSON. */
	synchronized String widgetJson(String what, String parent) {
		StringBuilder json = new StringBuilder("[");
		if (what.equals("json_cats")) {
			for (String[] c : categories) {
				if (c[0].equals("root") && c[3] == null) {
					json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(c[1]))
							.append(",\"msg\":").append(quote(c[2])).append('}');
				}
			}
		} else {
			for (Post p : children(parent)) {
				if (!isComment(p)) {
					json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(p.id)).append(",\"msg\":")
							.append(quote(p.contents)).append(",\"blurb\":")
							.append(quote(java.util.Base64.getEncoder().encodeToString(blurb(p, null).toByteArray())))
							.append('}');
				}
			}
		}
		return json.append(']').toString();
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** An uploaded image, or the placeholder thumbnail of a video. */
	synchronized byte[] image(String path) throws IOException {
		if (path.startsWith("/thumbnails/")) {
			return Files.readAllBytes(Paths.get(dataDir, "icons", "video.png"));
		}
		return images.get(path);
	}
}
