/*
 * Edits the app-wide settings kept in static fields of Constants. onCreate copies the current
 * distance, speed and angle units, the wind direction and speed, and the course-difference
 * vibration flag into radio buttons, text fields and a checkbox. Save writes them all back and
 * closes, while cancel closes without changing anything. A watcher limits the wind direction field
 * to at most 360, and a feedback button opens a mail chooser.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.R;

public class SettingDialog extends Activity{

	private RadioButton km = null;
	private RadioButton m;
	private RadioButton nm;
	
	private RadioButton kmh;
	private RadioButton kn;
	
	private RadioButton deg;
	private RadioButton grad;
	
	private EditText dir;
	private EditText speed;
	
	private CheckBox courseDiff;
	
	private Button cancel;
	private Button save;
	private Button fdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.dailog_settings);
		
		km = (RadioButton) findViewById(R.id.settings_km);
		m = (RadioButton) findViewById(R.id.settings_m);
		nm = (RadioButton) findViewById(R.id.settings_nm);
		
		kmh = (RadioButton) findViewById(R.id.settings_kmh);
		kn = (RadioButton) findViewById(R.id.settings_knots);
		
		deg = (RadioButton) findViewById(R.id.settings_deg);
		grad =(RadioButton) findViewById(R.id.settings_grad);
		
		dir = (EditText) findViewById(R.id.settings_wind_dir);
		dir.setText(String.valueOf(Constants.windDirection));
		dir.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text that does not parse, including an empty field, counts as 0 and passes the
				// check.
				int windDirection = 0; 
				try {
					windDirection = Integer.valueOf(s.toString());
				} catch (Exception e) {
				}
				// A value over 360 shows a toast and resets the field to "0". That reset fires
				// this watcher again with 0, which stops there.
				if(windDirection > 360){
					Toast.makeText(getBaseContext(), "Wind direction MUST not be larger then 360 deg", Toast.LENGTH_SHORT).show();
					dir.setText("0");
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		speed = (EditText) findViewById(R.id.settings_wind_speed);
		speed.setText(String.valueOf(Constants.windSpeed));
		
		// Units are matched by getName(); a unit that has none of these names leaves every button
		// in its group unchecked.
		if(Constants.distanceUnits.getName().equals(Constants.UNITS.KM.getName()))
			km.setChecked(true);
		else if(Constants.distanceUnits.getName().equals(Constants.UNITS.M.getName()))
			m.setChecked(true);
		else if(Constants.distanceUnits.getName().equals(Constants.UNITS.NM.getName()))
			nm.setChecked(true);
		
		if(Constants.speedUnits.getName().equals(Constants.UNITS.KMH.getName()))
			kmh.setChecked(true);
		else if(Constants.speedUnits.getName().equals(Constants.UNITS.KNOTS.getName()))
			kn.setChecked(true);
		
		if(Constants.angleUnits.getName().equals(Constants.UNITS.DEG.getName()))
			deg.setChecked(true);
		else if(Constants.angleUnits.getName().equals(Constants.UNITS.GRAD.getName()))
			grad.setChecked(true);
		
		fdb = (Button) findViewById(R.id.settings_feedback);
		fdb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds a send intent of type message/rfc822 with a fixed recipient and a subject
				// made of the app name plus a fixed suffix. The chooser lets the user pick a mail
				// app, and a toast reports when no app can handle it.
				Intent i = new Intent(Intent.ACTION_SEND);  
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@sailing-app.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + "1.2");
				try {
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(getBaseContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//buttons
		cancel = (Button) findViewById(R.id.settings_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		save = (Button) findViewById(R.id.settings_save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A group with no checked button leaves its Constants field unchanged.
				if(km.isChecked())
					Constants.distanceUnits = Constants.UNITS.KM;
				else if(m.isChecked())
					Constants.distanceUnits = Constants.UNITS.M;
				else if(nm.isChecked())
					Constants.distanceUnits = Constants.UNITS.NM;
				
				if(kmh.isChecked())
					Constants.speedUnits = Constants.UNITS.KMH;
				else if(kn.isChecked())
					Constants.speedUnits = Constants.UNITS.KNOTS;
			
				if(deg.isChecked())
					Constants.angleUnits = Constants.UNITS.DEG;
				else if(grad.isChecked())
					Constants.angleUnits = Constants.UNITS.GRAD;
				
				// Units and this flag are written before the wind values are parsed, so they stay
				// saved even when parsing fails and the dialog stays open.
				Constants.VIBRATE_COURSE_DIFF = courseDiff.isChecked();
				
				// windDirection is set first, so a bad direction keeps both old values, while a
				// bad speed keeps only the old speed. Either is reported and the dialog stays open.
				try {
					Constants.windDirection = Integer.valueOf(dir.getText().toString());
					Constants.windSpeed = Integer.valueOf(speed.getText().toString());
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
					return;
				}
				
				finish();
			}
		});
		
		//CheckBoxes
		courseDiff = (CheckBox) findViewById(R.id.vibr_diff);
		// courseDiff is looked up only after the save listener is set. That works because the
		// listener reads it on a click, after onCreate has finished.
		courseDiff.setChecked(Constants.VIBRATE_COURSE_DIFF);
	}

}
