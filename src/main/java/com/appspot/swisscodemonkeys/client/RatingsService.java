/*
 * Client for the ratings API. Each public method fills a parameter map from getDefaultMap and
 * sends it with AppEngineComm.postMessage to URL, or to CACHED_URL for bulk users, under a fresh
 * id from props. It then parses the protobuf reply. Replies come in three shapes: a single
 * message, a ProtoIO varint-framed stream, or chunks with two-byte length prefixes read by
 * parseListsFromResult. Failures surface as null or false rather than exceptions. detector
 * supplies the agent, which getChatInfo may replace and which getDefaultMap reads anew for each
 * request.
 */
package com.appspot.swisscodemonkeys.client;

import static com.appspot.swisscodemonkeys.client.BlurbCollection.MINE;
import static com.appspot.swisscodemonkeys.client.BlurbCollection.RECENT;

import android.content.pm.PackageInfo;
import android.util.Log;

import cmn.AppProperties;
import cmn.BrowserDetect;

import com.appspot.swisscodemonkeys.client.AppEngineComm.Result;
import com.appspot.swisscodemonkeys.client.Ratings.App;
import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.appspot.swisscodemonkeys.client.Ratings.BlurbDetails;
import com.appspot.swisscodemonkeys.client.Ratings.BlurbList;
import com.appspot.swisscodemonkeys.client.Ratings.CategoryList;
import com.appspot.swisscodemonkeys.client.Ratings.ChannelTitle;
import com.appspot.swisscodemonkeys.client.Ratings.ChatConfig;
import com.appspot.swisscodemonkeys.client.Ratings.Image;
import com.appspot.swisscodemonkeys.client.Ratings.Response;
import com.appspot.swisscodemonkeys.client.Ratings.UserProfile;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Provides services for Ratings API.
 */
public class RatingsService {
  /**
   * Api version sent with every request.
   */
  private static final String API_VERSION = "12";

  private final AppProperties props;
  private final String appName;
  private final BrowserDetect detector;

  /**
   * Read once at class initialization; system properties with these keys override the defaults.
   * Only loadBulkUsers posts to CACHED_URL.
   */
  public final static String HOST = System.getProperty("ratings-api.example", "https://ratings-api.example");
  public final static String URL = HOST + "/api";
  public final static String CACHED_HOST = System.getProperty("profile-store.example", "http://profile-store.example");
  public final static String CACHED_URL = CACHED_HOST + "/cache";

  public RatingsService(String appName, AppProperties props, BrowserDetect detector) {
    this.appName = appName;
    this.props = props;
    this.detector = detector;
  }

  /**
   * The fixed keys are put after the props arguments, so they win over any same-named entries from
   * props. action and app later become URL path segments. Every caller passes the props field as
   * the props parameter.
   */
  private Map<String, String> getDefaultMap(String operation, AppProperties props) {
    Map<String, String> map = props.getArgumentMap();
    map.put("action", operation);
    map.put("ag", detector.getAgent());
    map.put("v", API_VERSION);
    map.put("app", appName);
    return map;
  }


  /**
   * Sends an empty body, so the request goes out as GET. Returns null on a failed request or an
   * unparsable reply; otherwise the collection may hold lists of several categories.
   */
  private BlurbCollection getMessagesCollection(int category, String nextToken, String parentReference) {
    Map<String, String> map = getDefaultMap("getmsg", props);
    map.put("next", nextToken);
    map.put("cat", category + "");
    map.put("parent", parentReference);
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (r == null || !r.ok) {
      return null;
    }
    BlurbCollection ret = new BlurbCollection();
    if (!parseListsFromResult(ret, r)) {
      return null;
    }
    return ret;
  }

  /**
   * Shared by the public loadProfile; any parse error is logged and mapped to null.
   */
  private UserProfile loadProfile(Map<String, String> map) {
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (!r.ok) {
      return null;
    }
    UserProfile ret;
    try {
      ret = UserProfile.parseFrom(new ByteArrayInputStream(r.result));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }

  /**
   * Parses every chunk into one Response builder before putting any list into ret. A parse error
   * or a truncated buffer therefore returns false without touching ret. An empty result skips the
   * loop and returns true with nothing added.
   */
  private boolean parseListsFromResult(BlurbCollection ret, Result r) {
    if (!r.ok) {
      return false;
    }
    try {
      Response.Builder responseBuilder = Response.newBuilder();
      int len;
      int count = 0;
      // Each chunk is prefixed by a two-byte little-endian length.
      while (count < r.result.length) {
        // Bytes are signed, so 256 is added to a negative low byte. For the bytes 0x2C 0x01 the
        // length is 44 + 256 * 1 = 300.
        len = r.result[count];
        if (len < 0) {
          len += 256;
        }
        len += 256 * r.result[count + 1];
        // A high byte of 0x80 or more makes the sum negative. For example, 200 + 256 * -128 =
        // -32568, and adding 65536 gives 32968, which is 0x80C8.
        if (len < 0) {
          len += 256 * 256;
        }
        responseBuilder.addAllBlurbList(Response.parseFrom(
            new ByteArrayInputStream(r.result, count + 2, len)).getBlurbListList());
        // Skips the two header bytes and the payload to reach the next chunk's header.
        count += len + 2;
      }
      Response response = responseBuilder.build();
      for (BlurbList list : response.getBlurbListList()) {
        // Lists whose category lies outside the BlurbCollection range are dropped here, and a
        // later list of a repeated category overwrites the earlier one.
        ret.put(list);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * The image string is carried in the blurb's url field. The generation time is seconds since the
   * epoch, cast to int. Returns null only when the request fails. An empty or unparsable reply
   * yields a blurb with empty contents instead.
   */
  public Blurb addMessage(String message, String parentReference, String base64encodedImage) {
    Map<String, String> map = getDefaultMap("add", props);
    map.put("parent", parentReference);
    Blurb.Builder blurbBuilder = Blurb.newBuilder();
    blurbBuilder.setContents(message);
    if (base64encodedImage != null) {
      blurbBuilder.setUrl(base64encodedImage);
    }
    blurbBuilder.setGenerationTime((int) (new Date().getTime() / 1000));
    Result result = AppEngineComm.postMessage(blurbBuilder.build().toByteArray(), map, URL, props.newIdAsString());
    if (!result.ok) {
      return null;
    }
    if (0 != result.result.length) {
      try {
        return Blurb.parseFrom(result.result);
      } catch (InvalidProtocolBufferException e) {
      }
    }
    return Blurb.newBuilder().setContents("").build();
  }

  /**
   * Returns null on request failure and the returned blurb's contents otherwise, which is the
   * empty string when the reply held no usable blurb.
   */
  public String addMessage(String message, String parentReference) {
    Blurb blurb = addMessage(message, parentReference, null);
    return blurb == null ? null : blurb.getContents();
  }

  /**
   * The thread is posted as one BlurbList of two blurbs with the same timestamp. The title comes
   * first and the initial post second, and that position is all that tells them apart in the
   * payload.
   */
  public boolean addThread(String title, String initialPostText, String parentReference) {
    Map<String, String> map = getDefaultMap("addthread", props);
    map.put("parent", parentReference);
    int generationTime = (int) (new Date().getTime() / 1000);

    BlurbList.Builder b = BlurbList.newBuilder();
    Blurb.Builder bb = Blurb.newBuilder();
    bb.setContents(title);
    bb.setGenerationTime(generationTime);
    b.addList(bb.build());

    bb = Blurb.newBuilder();
    bb.setContents(initialPostText);
    bb.setGenerationTime(generationTime);
    b.addList(bb.build());

    Result r = AppEngineComm.postMessage(b.build().toByteArray(), map, URL, props.newIdAsString());

    return r.ok;
  }

  /**
   * Never returns null: a failed request or a bad reply produces a ChannelTitle with ok false and
   * a network error message.
   */
  public ChannelTitle checkTitle(String proposedTitle) {
    ChannelTitle title = ChannelTitle.newBuilder().setTitle(proposedTitle).build();
    Map<String, String> map = getDefaultMap("checktitle", props);
    Result r = AppEngineComm.postMessage(title.toByteArray(), map, URL, props.newIdAsString());
    try {
      if (r.ok) {
        return ChannelTitle.parseFrom(new ByteArrayInputStream(r.result));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ChannelTitle.newBuilder().setOk(false).setError("Network error! Please try again.").build();
  }

  public boolean deleteBlurb(Blurb blurb) {
    Map<String, String> map = getDefaultMap("delete", props);
    map.put("id", blurb.getId());
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    return r.ok;
  }

  public boolean flagMessage(Blurb blurb, int rating) {
    Map<String, String> map = getDefaultMap("flag", props);
    map.put("reason", "" + rating);
    map.put("id", blurb.getId());
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    return r.ok;
  }

  /**
   * The language is passed as the parent parameter.
   */
  public CategoryList getCategories(String language) {
    Map<String, String> map = getDefaultMap("get_categories", props);
    map.put("parent", language);
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (r == null || !r.ok) {
      return null;
    }
    try {
      return CategoryList.parseFrom(new ByteArrayInputStream(r.result));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Uses only the first framed message of the reply. An empty stream makes lst.get(0) throw, which
   * is caught and returns null.
   */
  public Blurb getChatInfo() {
    Map<String, String> map = getDefaultMap("chat_fetch", props);
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (!r.ok) {
      return null;
    }
    Blurb ret;
    try {
      List<byte[]> lst = ProtoIO.extractMessages(r.result);
      ret = Blurb.parseFrom(lst.get(0));
      if(ret.hasBrowserReplacement()) {
        // We were given a more appropriate user agent.
        detector.replaceAgent(ret.getBrowserReplacement());
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }

  /**
   * Reuses getMessages with the RECENT category, passing the query in the slot for the paging
   * token.
   */
  public BlurbList getComments(String query, String parentReference) {
    return getMessages(RECENT, query, parentReference);
  }

  public BlurbDetails getDetails(Blurb blurb) {
    Map<String, String> map = getDefaultMap("get_details", props);
    map.put("id", blurb.getId());
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    // An empty body is treated as no details rather than parsed into an empty message.
    if (!r.ok || r.result == null || r.result.length <= 0) {
      return null;
    }
    BlurbDetails ret;
    try {
      ret = BlurbDetails.parseFrom(new ByteArrayInputStream(r.result));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }

  public BlurbList getFavorites(String nextToken) {
    Map<String, String> map = getDefaultMap("getfavorites", props);
    map.put("next", nextToken);
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (r == null || !r.ok) {
      return null;
    }
    BlurbList ret;
    try {
      ret = BlurbList.parseFrom(new ByteArrayInputStream(r.result));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return ret;
  }

  /**
   * The server may send lists for several categories; only the requested one is returned. If it is
   * missing, this yields an empty list carrying that category, not null.
   */
  public BlurbList getMessages(int category, String nextToken, String parentReference) {
    BlurbCollection ret = getMessagesCollection(category, nextToken, parentReference);
    if (ret == null) {
      return null;
    }
    return ret.get(category);
  }

  public BlurbList getMessagesFromUser(long userId, String nextToken) {
    Map<String, String> map = getDefaultMap("getmsg_user", props);
    map.put("next", nextToken);
    // A userId of 0 leaves out user_id. The result is always read from the MINE slot, whichever
    // user was asked for.
    if (userId != 0) {
      map.put("user_id", "" + userId);
    }
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    BlurbCollection ret = new BlurbCollection();
    if (!parseListsFromResult(ret, r)) {
      return null;
    }
    return ret.get(MINE);
  }

  /**
   * Parse failures are silently mapped to null.
   */
  public BlurbList getSingleMessage(String messageKey) {
    Map<String, String> map = getDefaultMap("get_message", props);
    map.put("id", messageKey);
    Log.i("", "Getting " + messageKey);
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (!r.ok) {
      return null;
    }
    BlurbList ret;
    try {
      ret = BlurbList.parseFrom(r.result);
    } catch (Exception e) {
      return null;
    }
    return ret;
  }

  /**
   * Posts to CACHED_URL with the requested count in the id parameter. The first framed message is
   * the profile returned to the caller, and the rest are appended to users. Index 0 is parsed
   * last, so a failure there returns null after users has already grown.
   */
  public UserProfile loadBulkUsers(int numUsers, List<UserProfile> users, boolean addHashedProfile) {
    Map<String, String> map = getDefaultMap("bulkusers", props);
    map.put("id", numUsers + "");
    map.put("own", addHashedProfile ? "1" : "0");
    Result r = AppEngineComm.postMessage(new byte[0], map, CACHED_URL, props.newIdAsString());
    if (!r.ok) {
      return null;
    }
    try {
      List<byte[]> l = ProtoIO.extractMessages(r.result);
      for(int i = 1; i < l.size(); i++) {
        users.add(UserProfile.parseFrom(l.get(i))); 
      }
      return UserProfile.parseFrom(l.get(0));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public ChatConfig loadChatConfig(List<UserProfile> users, String userLogin, String defToken) {
    Map<String, String> map = getDefaultMap("get_chat_config", props);
    // Credentials are sent only when both userLogin and defToken are non-null.
    if(userLogin != null && defToken != null) {
      map.put("userLogin", userLogin);
      map.put("defToken", defToken);
    }
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    if (!r.ok) {
      return null;
    }                
    try {
      List<byte[]> l = ProtoIO.extractMessages(r.result);
      for(int i = 1; i < l.size(); i++) {
        users.add(UserProfile.parseFrom(l.get(i))); 
      }
      // As in loadBulkUsers, the extra profiles are appended before the leading ChatConfig is
      // parsed, so a failure can leave users partly filled.
      return ChatConfig.parseFrom(l.get(0));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public UserProfile loadProfile(long userId) {
    Map<String, String> map = getDefaultMap("load_profile", props);
    // A userId of 0 sends no user_id.
    if (userId != 0) {
      map.put("user_id", "" + userId);
    }
    return loadProfile(map);
  }

  public BlurbList retrieveAppThreads(List<PackageInfo> packages) {
    Map<String, String> map = getDefaultMap("appthreads", props);
    List<MessageLite> appsList = new ArrayList<MessageLite>();
    for (PackageInfo packageInfo : packages) {
      App.Builder b = App.newBuilder();
      b.setPackage(packageInfo.packageName);
      // Falls back to the literal <null> when either the application info or its name is missing.
      String title = packageInfo.applicationInfo == null ? "<null>" :
          packageInfo.applicationInfo.name == null ? "<null>" : packageInfo.applicationInfo.name;
      b.setTitle(title);
      b.setVersionId(packageInfo.versionCode);
      appsList.add(b.build());
    }
    byte[] b;
    try {
      // The apps use ProtoIO framing, each entry length-prefixed and closed by the -1 terminator.
      b = ProtoIO.writeMessagesProto(appsList);
    } catch (IOException e) {
      return null;
    }
    Result r = AppEngineComm.postMessage(b, map, URL, props.newIdAsString());
    if (r == null) {
      return null;
    }
    if (!r.ok) {
      return null;
    }
    try {
      return BlurbList.parseFrom(r.result);
    } catch (IOException e) {
      return null;
    }
  }

  public boolean saveProfile(UserProfile profile) {
    Map<String, String> map = getDefaultMap("save_profile", props);
    Result r = AppEngineComm.postMessage(profile.toByteArray(), map, URL, props.newIdAsString());
    return r.ok;
  }

  public boolean setAllowCommenting(Blurb blurb, boolean allow) {
    Map<String, String> map = getDefaultMap("set_commenting", props);
    map.put("allow", allow ? "1" : "0");
    map.put("id", blurb.getId());
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    return r.ok;
  }

  public boolean updateFavorites(Blurb blurb, boolean favorited) {
    Map<String, String> map = getDefaultMap("favorite", props);
    map.put("id", blurb.getId());
    map.put("favorited", favorited ? "1" : "0");
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    return r.ok;
  }

  /**
   * The serialized image is the POST body; a zero-byte serialization would go out as a GET with no
   * body.
   */
  public boolean uploadImage(Image image) {
    byte[] data = image.toByteArray();
    Log.i("", " uploading image " + data.length + " bytes");
    Map<String, String> map = getDefaultMap("upload_image", props);
    Result r = AppEngineComm.postMessage(data, map, URL, props.newIdAsString());
    return r.ok;
  }

  public boolean voteMessage(Blurb blurb, int vote) {
    Map<String, String> map = getDefaultMap("vote", props);
    map.put("rating", "" + vote);
    map.put("id", blurb.getId());
    Result r = AppEngineComm.postMessage(new byte[0], map, URL, props.newIdAsString());
    return r.ok;
  }

  public static interface Callback<T> {
    void onSuccess(T result);
    void onError(Exception e);
  }
}
