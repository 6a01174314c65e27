/*
 * Fetches jokes and joke categories from a web API and converts them between JSON text and Java
 * objects. getResult reads one line of the response and parses it as a JSON array into a
 * JokeResult. When a request or parse fails, it returns an error result with a fixed message
 * instead. Categories reuse the Joke type: the message holds the category name and the id is
 * passed back as the parent to getJokes. JokeResult.toString and the JSON constructor round-trip
 * the jokes so they can be stored in preferences.
 */
package com.appspot.swisscodemonkeys.pickup.widget;

import android.util.Log;

import cmn.Base64;

import com.appspot.swisscodemonkeys.client.Ratings;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Class that downloads the list of jokes from the net. */
public class JokesDownloader {
  
  /**
   * Taken from a system property when one is set, otherwise a built-in default.
   */
  private static final String BASE_URL = System.getProperty("jokes.example", "https://jokes.example") + "/";
  private static final String FETCH_URL = BASE_URL + "api/jokewidget/";
  
  private static JokeResult getResult(String url) {
    try {
      URL u = new URL(url);
      URLConnection connection = u.openConnection();

      BufferedReader reader = new BufferedReader(
          new InputStreamReader(connection.getInputStream()));
      // Only the first line is kept, so the whole JSON array must arrive on one line.
      String data = reader.readLine();
      reader.close();
      return new JokeResult(data, false);
    } catch (Exception e) {
      e.printStackTrace();
      try {
        return new JokeResult("There was an error fetching data. Are you connected to the internet?", true);
      } catch (Exception ex) {
        // We assume that this is a JSON exception and that it never gets triggered.
        return null;
      }
    }
  }
  
  public static class JokeResult {
    
    public Joke[] jokes;
    public String message;
    public boolean error;
    
    /**
     * An error result keeps the text as message and leaves jokes null. Otherwise each element
     * needs "msg" and "id", or a JSONException is thrown. A blurb that fails to decode is logged
     * and left null.
     */
    public JokeResult(String json, boolean error) throws JSONException {
      this.error = error;
      if (error) {
        this.message = json;
      } else {
        Log.w("", json);
        JSONArray res = new JSONArray(json);
        jokes = new Joke[res.length()];
        for (int i = 0; i < res.length(); ++i) {
          JSONObject o = res.getJSONObject(i);
          Joke j = new Joke();
          j.message = o.getString("msg");
          j.id = o.getString("id");
          if (o.has("blurb")) {
            try {
              j.blurb = Ratings.Blurb.parseFrom(Base64.decode(o.getString("blurb")));
            } catch (InvalidProtocolBufferException e) {
              e.printStackTrace();
            } catch (ParseException e) {
              e.printStackTrace();
            }            
          }
          jokes[i] = j;
        }
      }
    }
    
    /**
     * Null or empty input, which toString writes for an error result, becomes an error result
     * instead of a parse failure. Other text that is not valid JSON returns null.
     */
    public static JokeResult fromString(String rep) {
      try {
        if (rep == null || rep.length() == 0) {
          return new JokeResult("No jokes loaded, do you have internet connection?", true);
        } else {
          return new JokeResult(rep, false);
        }
      } catch (JSONException e) {
        return null;
      }
    }

    /*
     * We serialize joke results in an easy to parse string (json).
     */
    public String toString() {
      // An empty string marks an error result; fromString turns it back into one.
      if (error) {
        return "";
      }
      try {
        JSONArray jokeArray = new JSONArray();
        for (Joke j : jokes) {
          JSONObject o = new JSONObject();
          o.put("id", j.id);
          o.put("msg", j.message);
          if (j.blurb != null) {
            o.put("blurb", Base64.encode(j.blurb.toByteArray()));
          }
          jokeArray.put(o);
        }
        return jokeArray.toString();
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
    }
  }
  
  public static class Joke {
    public String id;
    public String message;
    public Ratings.Blurb blurb;
    
    /**
     * Splits at the first ';': "12;Funny" gives id "12" and message "Funny", and any later
     * semicolons stay in the message. Input without ';' makes substring throw.
     */
    public static Joke fromString(String in) {
      int i = in.indexOf(';');
      Joke j = new Joke();
      j.id = in.substring(0, i);
      j.message = in.substring(i + 1);
      
      return j;
    }
    
    @Override
    public String toString() {
      return id + ";" + message;
    }
  }
  
  public static JokeResult getCategories() {
    return getResult(FETCH_URL + "json_cats");
  }
  
  public static JokeResult getJokes(String id) {
    return getResult(FETCH_URL + "json_jokes?parent=" + id);
  }
  
  public static String getURL(Joke j) {
    return BASE_URL + "joke/" + j.id;
  }
}
