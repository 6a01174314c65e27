/*
 * Lets the user view and edit their own profile: nickname, about text, gender, birthday and
 * picture. On creation it restores the profile bytes from saved state, or otherwise fetches the
 * profile in the background; setProfile then fills the views. Picking a birthday goes through
 * onDateSet, which keeps both the picker's year, month and day and a GMT Calendar. saveProfile
 * uses that Calendar for the minimum-age check and writes it into the profile. A picture goes
 * through a warning dialog, then gallery or camera, then cropping; onActivityResult drives each
 * step, then uploads the cropped image and reloads the profile.
 */
package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.client.Ratings.Image;
import com.appspot.swisscodemonkeys.client.Ratings.Image.ContentType;
import com.appspot.swisscodemonkeys.client.Ratings.UserProfile;
import com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Builder;
import com.appspot.swisscodemonkeys.client.Ratings.UserProfile.Gender;
import com.appspot.swisscodemonkeys.image.ImageDownloader;
import com.appspot.swisscodemonkeys.image.ImageUtil;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Profile editor and creator.
 */
public class EditProfile extends PickupActivity implements OnDateSetListener {
  /**
   * Target size passed to the cropper for both gallery and camera images.
   */
  private static final int PROFILE_PIC_WIDTH = 512;
  private static final int PROFILE_PIC_HEIGHT = 512;
  /**
   * Key under which onSaveInstanceState stores the serialized profile and onCreate reads it back.
   */
  private static final String BUNDLE_KEY = "profile";
  /**
   * Minimum whole years of age, compared with the truncated result in verifyAge.
   */
  private static final int MIN_AGE = 13;
  /**
   * 365 * 24 * 3600 = 31,536,000 still fits in an int, and the 1000L makes the product a long:
   * 31,536,000,000 ms. Leap days are not counted.
   */
  private static final long MILLIS_PER_YEAR = 365 * 24 * 3600 * 1000L; // This
                                                                       // is
                                                                       // good
                                                                       // enough!
  
  public interface ProfileAppInterface {
    /**
     * The Application may implement this. A successful save stores the new nickname, and a
     * successful upload sets the picture-changed flag, each after an instanceof check.
     */
    void setNickname(String nickname);
    String getNickname();
    void setPictureChanged(boolean pictureChanged);
    boolean getPictureChanged();
  }

  /**
   * Last profile loaded, restored or submitted. saveProfile compares against it to skip an
   * unchanged save, and onSaveInstanceState serializes it.
   */
  private UserProfile userProfile;
  private EditText nickname;
  private EditText about;
  private RadioButton male;
  private RadioButton female;
  private ImageView authorImage;
  private Button birthday;

  /**
   * Date the picker opens at. Month is zero-based as in Calendar and DatePicker, so the default is
   * 1 January 2000; onDateSet overwrites all three.
   */
  private int year = 2000;
  private int month = 0;
  private int day = 1;

  /**
   * File the camera writes to, set by showWarnDialog and kept across recreation through the
   * instance state.
   */
  protected String photoPath;
  private ImageUtil util;

  /**
   * Chosen birthday, null until a date is set. While null, saveProfile neither checks age nor sets
   * a birthday.
   */
  private Calendar cal;
  
  /**
   * Static url helper. Maps default urls to the correct full url.
   */
  public static String getCompleteImageUrl(UserProfile userProfile) {
    // Absolute http URLs pass through unchanged. A leading slash is appended to the backend base
    // read from a system property, which has a built-in default. Any other value gets an extra
    // /api prefix, so img/1 becomes base + /apiimg/1.
    String url = userProfile.getImageUrl();
    if (url.startsWith("http://")) {
      return url;
    } else if (url.startsWith("/")) {
      return System.getProperty("app-backend.example", "http://app-backend.example") + url;
    } else {
      return System.getProperty("app-backend.example", "http://app-backend.example") + "/api" + url;
    }
  }

  /**
   * Fetches the profile with id 0 off the main thread. A null result is replaced by an empty
   * profile, so setProfile still runs and both gender buttons end up unchecked.
   */
  private void loadUser() {
    new AsyncTask<Void, Void, UserProfile>() {

      @Override
      protected UserProfile doInBackground(Void... params) {
        return service.loadProfile(0);
      }

      @Override
      protected void onPostExecute(UserProfile result) {
        if (result != null) {
          setProfile(result);
        } else {
          setProfile(UserProfile.newBuilder().build());
        }
        removeDialog(PROGRESS_DIALOG);
        
      }

      @Override
      protected void onPreExecute() {
        showDialog(PROGRESS_DIALOG);
      }
    }.execute();
  }

  /**
   * Builds a new profile from the form fields only, rather than changing the loaded one.
   */
  private void saveProfile() {
    // If the age check fails, verifyAge shows a toast and the activity stays open without saving.
    if (cal != null) {
      if (!verifyAge()) {
        return;
      }
    }
    showDialog(PROGRESS_DIALOG);
    final String nickname = this.nickname.getText().toString();
    final String about = this.about.getText().toString();
    Builder b =
        UserProfile.newBuilder().setAbout(about).setNickname(nickname);
    // With neither radio button checked, the gender stays unset.
    if (male.isChecked()) {
      b.setGender(Gender.MALE);
    } else if (female.isChecked()) {
      b.setGender(Gender.FEMALE);
    }
    if (cal != null) {
      b.setBirthday(cal.getTimeInMillis());
    }
    final UserProfile profile = b.build();
    // Nothing changed since the last load or save, so the activity finishes at once without a
    // network call.
    if (profile.equals(userProfile)) {
      setResult(Activity.RESULT_OK);
      finish();
      return;
    }
    // Stored before the request runs, so onSaveInstanceState and later comparisons see the
    // submitted values.
    userProfile = profile;
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        boolean result = service.saveProfile(profile);
        // The nickname cached in the application changes only when the service reports success.
        if (result && getApplication() instanceof ProfileAppInterface) {
          ((ProfileAppInterface) getApplication()).setNickname(nickname);
        }
        return Boolean.valueOf(result);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        String message;
        // Whether the save succeeded or failed, the activity returns RESULT_OK and finishes after
        // the toast.
        if (result) {
          message = getString(R.string.profile_saved);
        } else {
          message = getString(R.string.profile_saving_failed);
        }
        Toast.makeText(EditProfile.this, message, Toast.LENGTH_SHORT).show();
        removeDialog(PROGRESS_DIALOG);
        setResult(Activity.RESULT_OK);
        finish();
      }
    }.execute();
  }

  /**
   * Only fields present in the profile overwrite the text fields and the birthday; absent ones
   * leave what the views already show. The birthday is split into GMT year, month and day and sent
   * through onDateSet, so the button label, cal and the picker defaults all update in one place.
   */
  private void setProfile(UserProfile profile) {
    userProfile = profile;
    if (profile.hasAbout()) {
      about.setText(profile.getAbout());
    }
    if (profile.hasNickname()) {
      nickname.setText(profile.getNickname());
    }
    if (profile.hasBirthday()) {
      Calendar cal =
          GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.setTimeInMillis(profile.getBirthday());
      onDateSet(null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
          .get(Calendar.DAY_OF_MONTH));
    }
    // Both buttons are set explicitly, so a missing gender clears an earlier selection.
    male.setChecked(profile.hasGender()
        && profile.getGender().equals(Gender.MALE));
    female.setChecked(profile.hasGender()
        && profile.getGender().equals(Gender.FEMALE));
    if (profile.hasImageUrl()) {
      ImageDownloader.downloadImage((ImageView) findViewById(R.id.author_image),
          getCompleteImageUrl(profile));
    }
  }

  /**
   * Reads the whole content URI into a ByteString in chunks of up to 4 KB and wraps it as an
   * Image. Returns the service's upload result. An open or read failure is logged and returns
   * false. It is called from a background task in onActivityResult.
   */
  private boolean uploadImage(String imageUri) {
    // Read from file contentResolver.openInputStream(imageUri)
    // Send to backend.
    InputStream in;
    try {
      in = getContentResolver().openInputStream(Uri.parse(imageUri));
        byte[] data;
      byte[] blocks = new byte[4 * 1024]; // 4K
      Image.Builder image = Image.newBuilder();
      ByteString.Output bytes = ByteString.newOutput();
      int read;
      // read returns -1 at end of stream. Each pass copies only the bytes actually read.
      while ((read = in.read(blocks, 0, blocks.length - 1)) != -1) {
        bytes.write(blocks, 0, read);
      }
      in.close();
      data = null; // GC hint.
      image.setContent(bytes.toByteString());
      // Always labelled JPEG, whatever the source format.
      image.setContentType(ContentType.JPEG);
      return service.uploadImage(image.build());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Age is counted in whole 365-day years and truncated. A birthday 12.9 years back gives 12,
   * which fails and shows the toast with 13 formatted in.
   */
  private boolean verifyAge() {
    long milliAge = System.currentTimeMillis() - cal.getTimeInMillis();
    long milliYearAge = milliAge / MILLIS_PER_YEAR;
    if (milliYearAge >= MIN_AGE) {
      return true;
    } else {
      String oldAgeToast = getString(R.string.at_least_old);
      Toast.makeText(EditProfile.this, String.format(oldAgeToast, MIN_AGE), Toast.LENGTH_SHORT).show();
      return false;
    }    
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // bail if we are cancelled
    if (resultCode == RESULT_CANCELED) {
      return;
    }
    // GET_IMAGE is the gallery pick, TAKE_PHOTO the camera capture, CROP the result of cropping.
    // The cropped image is named by the intent action, not by its data.
    switch (requestCode) {
      // The picked URI goes to the cropper. Any exception, including one from a missing result
      // intent, is logged and shows the crop error toast.
      case ImageUtil.GET_IMAGE:
        try {
          util.cropBitmap(data.getData(), PROFILE_PIC_WIDTH, PROFILE_PIC_HEIGHT);
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(this, ImageUtil.CROP_ERROR, Toast.LENGTH_LONG).show();
        }
        break;
      case ImageUtil.TAKE_PHOTO:
        // photoPath was set by showWarnDialog before the camera started, and it survives
        // recreation through onSaveInstanceState.
        File f = new File(photoPath);
        boolean canReadFile = false;
        try {
          if (f.exists() && f.canRead()) {
            canReadFile = true;
          }
         // throws security exception if access to the file is denied
        } catch (SecurityException e) { canReadFile = false; }
        
        // A readable full-size file is preferred. Otherwise the bitmap in the result's data extra
        // is saved and cropped instead.
        if (canReadFile) {
          try {
            util.cropBitmap(Uri.fromFile(f), PROFILE_PIC_WIDTH, PROFILE_PIC_HEIGHT);
          } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, ImageUtil.CROP_ERROR, Toast.LENGTH_LONG).show();
          }
        } else if (data != null) {
          // create and save file for uploading?
          Bitmap bmp = (Bitmap) data.getExtras().getParcelable("data");
          util.saveBitmapAndCrop(bmp, PROFILE_PIC_WIDTH, PROFILE_PIC_HEIGHT);
        }
        break;
      case ImageUtil.CROP:
        // The placeholder avatar shows while the upload runs. After success, loadUser fetches the
        // profile again and setProfile downloads its picture if it has an image URL.
        authorImage.setImageResource(R.drawable.avatar);
        final String imageUri = data.getAction();

        new AsyncTask<Void, Void, Boolean>() {
         @Override
          protected Boolean doInBackground(Void... params) {
            return uploadImage(imageUri);
          }

          @Override
          protected void onPostExecute(Boolean result) {
            removeDialog(PROGRESS_DIALOG);
            if (result) {
              // Flags the picture change on the application before reloading the profile.
              if (getApplication() instanceof ProfileAppInterface) {
                ((ProfileAppInterface) getApplication()).setPictureChanged(true);
              }
              loadUser();
              Toast.makeText(EditProfile.this, R.string.saved_image, Toast.LENGTH_SHORT)
                .show();
            } else {
              Toast.makeText(EditProfile.this, R.string.saved_image_failed, Toast.LENGTH_SHORT)
              .show();
            }
          }

          @Override
          protected void onPreExecute() {
            showDialog(PROGRESS_DIALOG);
          }
        }.execute();
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.edit_profile_title);
    setContentView(R.layout.profile);

    // empty profile
    userProfile = UserProfile.newBuilder().build();

    // util
    util = ImageUtil.create(this);

    // associate variables with views
    male = (RadioButton) findViewById(R.id.male);
    female = (RadioButton) findViewById(R.id.female);
    nickname = (EditText) findViewById(R.id.nickname);
    about = (EditText) findViewById(R.id.about);
    authorImage = (ImageView) findViewById(R.id.author_image);
    birthday = (Button) findViewById(R.id.birthday);

    // assign listeners to buttons
    birthday.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // This activity is the listener, so the chosen date arrives in onDateSet. The dialog opens
        // at the last chosen date or the defaults.
        new DatePickerDialog(EditProfile.this, EditProfile.this, year, month,
            day).show();
      }
    });

    ((Button) findViewById(R.id.pick_image))
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // false selects the gallery in showWarnDialog, true the camera.
            showWarnDialog(false);
          }
        });

    ((Button) findViewById(R.id.take_photo))
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            showWarnDialog(true);
          }
        });

    ((Button) findViewById(R.id.save))
        .setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            saveProfile();
          }
        });

    // load any saved state.
    byte[] data = null;
    // Saved state takes priority over the network. If the bytes fail to parse, the error is only
    // logged; the form stays on the empty profile and loadUser is not called.
    if (savedInstanceState != null) {
      data = savedInstanceState.getByteArray(BUNDLE_KEY);
      photoPath = savedInstanceState.getString("photoPath");
    }
    if (data != null) {
      try {
        userProfile = UserProfile.parseFrom(data);
        setProfile(userProfile);
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
      }
    } else {
      loadUser();
    }
  }

  /**
   * Called both by the picker and by setProfile, with a null view. The Calendar starts at the
   * current GMT instant and only era, month, year and day are replaced, so cal keeps the current
   * time of day.
   */
  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    this.year = year;
    this.month = month;
    this.day = day;
    Calendar cal =
        GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.clear(Calendar.ERA);
    cal.set(Calendar.MONTH, this.month);
    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.DAY_OF_MONTH, this.day);
    this.cal = cal;
    this.birthday.setText(DateFormat.getLongDateFormat(this).format(
        cal.getTime()));
    // The result is not used here; the check only shows the toast early, and saveProfile checks
    // again.
    verifyAge();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Both the profile bytes and the camera path are saved, so a recreated activity can still
    // handle a pending camera result without reloading.
    super.onSaveInstanceState(outState);
    if (userProfile != null) {
      outState.putByteArray(BUNDLE_KEY, userProfile.toByteArray());
    }
    outState.putString("photoPath", photoPath);
  }

  /**
   * Only the positive button starts the gallery or camera activity, and its result comes back
   * through onActivityResult. Cancel just closes the dialog.
   */
  protected void showWarnDialog(final boolean isPhoto) {
    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (isPhoto) {
          // The returned path is kept so that the TAKE_PHOTO case of onActivityResult can find the
          // captured file.
          photoPath = util.takePhotoActivity();
        } else {
          util.loadImageActivity();
        }
        
      }
    };
    AlertDialog dialog = builder.setTitle(R.string.upload_photo_title)
      .setMessage(R.string.upload_photo_warn)
      .setPositiveButton(R.string.agree, listener)
      .setNegativeButton(R.string.cancel, null)
      .setIcon(android.R.drawable.ic_dialog_info)
      .create();
    dialog.show();
  }
}
