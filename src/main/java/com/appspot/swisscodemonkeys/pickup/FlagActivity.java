package com.appspot.swisscodemonkeys.pickup;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.appspot.swisscodemonkeys.client.Ratings.Blurb;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Takes care of flagging a blurb or user for inappropriate content.
 */
public class FlagActivity extends PickupActivity {

  /**
   * A radio button's id is its index in this array, and that index is the reason code sent to the
   * server.
   */
  private static final int[] reasons = {
    R.string.flag_0,
    R.string.flag_1,
    R.string.flag_2,
    R.string.flag_3,
    R.string.flag_4,
    R.string.flag_5,
    R.string.flag_6
  };
  
  private Blurb blurb;
  
  private void flagAndClose(final int reason) {
    showDialog(PROGRESS_DIALOG);
    new AsyncTask<Void, Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        service.flagMessage(blurb, reason);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        Toast.makeText(FlagActivity.this, getString(R.string.thanks_flagging), Toast.LENGTH_SHORT).show();
        // The original intent is handed back, so the caller can tell which item was flagged.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
      }
    }.execute();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.flag);
    
    // get our blurb as an extra
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("blurb")) {
      byte[] data = extras.getByteArray("blurb");
      try {
        blurb = Blurb.parseFrom(data);
      } catch (InvalidProtocolBufferException e) {
        // do nothing
      }
    }
    
    // if for some reason we don't have a blurb, create a fake empty one
    if (blurb == null) {
      // An empty blurb lets flagging go ahead without a crash when the extra is missing or
      // corrupt.
      blurb = Blurb.newBuilder().setContents("").build();
    }
    
    // set up our RadioGroup and add a joke category
    final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_buttons);
    TextView joke = new TextView(this);
    joke.setText(R.string.flag_joke);
    joke.setTextSize(24);
    joke.setBackgroundColor(Color.DKGRAY);
    joke.setTextColor(Color.WHITE);
    radioGroup.addView(joke, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
    // go through all our flag reasons and add a radio button for each
    for (int i = 0; i < reasons.length; ++i) {
      RadioButton radioButton = new RadioButton(this);
      radioButton.setText(reasons[i]);
      // Ids start at 0, which is why the check below is >= 0; RadioGroup reports -1 when nothing
      // is checked.
      radioButton.setId(i);
      radioGroup.addView(radioButton);
      
      // after the reason with index 4, add the user sub-category heading
      if (i == 4) {
        TextView user = new TextView(this);
        user.setText(R.string.flag_user);
        user.setTextSize(24);
        user.setBackgroundColor(Color.DKGRAY);
        user.setTextColor(Color.WHITE);
        radioGroup.addView(user, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
    }
    
    // our OK button, disabled by default
    final Button ok = (Button) findViewById(R.id.ok);
    ok.setEnabled(false);
    ok.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view) {
        flagAndClose(radioGroup.getCheckedRadioButtonId());
      }
    });
    
    // enable the OK button once we have a radio button checked
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        ok.setEnabled(checkedId >= 0);
      }
    });
    
    // set up the cancel button, nothing exciting
    ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View view) {
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
      }
    });
  }

}
