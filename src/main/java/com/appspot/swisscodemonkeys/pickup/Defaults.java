/*
 * Holds process-wide settings that customise the shared pickup screens: string and drawable
 * resource ids, an optional widget category and the preferences activity class. Callers read the
 * current object through getInstance and may replace it with setDefaults. Both static methods are
 * synchronized, so a replacement made on one thread is seen by later calls on another. Each field
 * starts with the pickup-line variant and has a plain getter and setter.
 */
package com.appspot.swisscodemonkeys.pickup;

import cmn.SCMPreferenceActivity;

public class Defaults {
  /**
   * Created eagerly, so getInstance returns a usable object unless setDefaults is given null.
   */
  private static Defaults instance = new Defaults();

  /**
   * Replaces the whole object; callers that already hold the old instance keep reading its values.
   */
  public static synchronized void setDefaults(Defaults defs) {
    instance = defs;
  }

  public static synchronized Defaults getInstance() {
    return instance;
  }

  /**
   * The defaults are R.string ids, not text; screens resolve them through resources when shown.
   */
  private int jokeTitle = R.string.send_email_title_jokes;
  private int jokeFooterDefault = R.string.jokes_footer;
  private int jokeExtraLine = R.string.extra_email_line_jokes;
  private int jokeSubjectDefault = R.string.email_subject_jokes;
  private int addButtonTitle = R.string.add_pickup_line;
  private int reminderText = R.string.add_pickup_reminder;
  private int addBlurbMessage = R.string.add_your_pickup_line;
  private int messageAfterBlurbWasAdded = R.string.added_pickup_line;
  /**
   * A drawable resource id, unlike the string ids above.
   */
  private int gradientBackground = R.drawable.gradient_background_blue;
  /**
   * Null by default, meaning no category has been set.
   */
  private String widgetCategory = null;
  /**
   * The bound only accepts subclasses of SCMPreferenceActivity; PickupPreferences is the default.
   */
  private Class<? extends SCMPreferenceActivity> prefActivity =
      PickupPreferences.class;

  public int getAddBlurbMessage() {
    return addBlurbMessage;
  }

  public int getAddButtonTitle() {
    return addButtonTitle;
  }

  public int getGradientBackground() {
    return gradientBackground;
  }

  public int getJokeExtraLine() {
    return jokeExtraLine;
  }

  public int getJokeFooterDefault() {
    return jokeFooterDefault;
  }

  public int getJokeSubjectDefault() {
    return jokeSubjectDefault;
  }

  public int getJokeTitle() {
    return jokeTitle;
  }

  public int getMessageAfterBlurbWasAdded() {
    return messageAfterBlurbWasAdded;
  }

  public Class<? extends SCMPreferenceActivity> getPrefActivity() {
    return prefActivity;
  }

  public int getReminderText() {
    return reminderText;
  }

  public String getWidgetCategory() {
    return widgetCategory;
  }

  public void setAddBlurbMessage(int addBlurbMessage) {
    this.addBlurbMessage = addBlurbMessage;
  }

  public void setAddButtonTitle(int addButtonTitle) {
    this.addButtonTitle = addButtonTitle;
  }

  public void setGradientBackground(int gradientBackground) {
    this.gradientBackground = gradientBackground;
  }

  public void setJokeExtraLine(int jokeExtraLine) {
    this.jokeExtraLine = jokeExtraLine;
  }

  public void setJokeFooterDefault(int jokeFooterDefault) {
    this.jokeFooterDefault = jokeFooterDefault;
  }

  public void setJokeSubjectDefault(int jokeSubjectDefault) {
    this.jokeSubjectDefault = jokeSubjectDefault;
  }

  public void setJokeTitle(int jokeTitle) {
    this.jokeTitle = jokeTitle;
  }

  public void setMessageAfterBlurbWasAdded(int messageAfterBlurbWasAdded) {
    this.messageAfterBlurbWasAdded = messageAfterBlurbWasAdded;
  }

  public void setPrefActivity(
      Class<? extends SCMPreferenceActivity> prefActivity) {
    this.prefActivity = prefActivity;
  }


  public void setReminderText(int reminderText) {
    this.reminderText = reminderText;
  }

  public void setWidgetCategory(String widgetCategory) {
    this.widgetCategory = widgetCategory;
  }
}
