/*
 * Holds at most one blurb list per category, keyed by the five category constants from 0 down to
 * -4. put drops lists outside that range and logs an error. get never returns null: when nothing
 * is stored, it builds an empty list tagged with the requested category.
 */
package com.appspot.swisscodemonkeys.client;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a collection of blurb lists.
 */
public class BlurbCollection {
  public static final int ALL_TIME = 0;
  public static final int MINE = -1;
  public static final int TODAY = -2;
  public static final int RECENT = -3;
  public static final int OLDEST = -4;

  private final Map<Integer, Ratings.BlurbList> blurbMap = new HashMap<Integer, Ratings.BlurbList>();

  public Ratings.BlurbList get(int category) {
    Ratings.BlurbList list = blurbMap.get(category);
    if (list == null) {
      return Ratings.BlurbList.newBuilder().setCategory(category).build();
    }
    return list;
  }

  public void put(Ratings.BlurbList blurbList) {
    if (blurbList.getCategory() < OLDEST || blurbList.getCategory() > ALL_TIME) {
      Log.e("", "Unknown category: " + blurbList.getCategory());
      return;
    }
    // A later list for the same category replaces the earlier one.
    blurbMap.put((int) blurbList.getCategory(), blurbList);
  }
}
