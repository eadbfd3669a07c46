/*
 * Lists the GPX tracks held by the GpxParser singleton and lets the user create a track or open
 * one in TrackDialogExtended. Creating a track passes the new name back with RESULT_OK and closes
 * this dialog. A save or load reply from TrackDialogExtended is forwarded to the caller the same
 * way. A delete reply removes the track from the parser and rebuilds the list, so the dialog stays
 * open.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpxParser;

import java.util.ArrayList;

public class TrackDialog extends Activity{

	/**
	 * Snapshot of the parser's tracks, refreshed by updateGpxAdapter and used for the
	 * duplicate-name check.
	 */
	private ArrayList<GpxParser.GpxTrackInfo> trackList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.dialog_track);
		setTitle(R.string.track_info);
		
		updateGpxAdapter();
		
		ListView lv = (ListView) findViewById(R.id.track_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
				//track in list
				GpxParser.GpxTrackInfo info = (GpxParser.GpxTrackInfo) adapter.getItemAtPosition(pos);
				Intent intent = new Intent(getBaseContext(), TrackDialogExtended.class);
				// Only the track name is sent, under the "GpxTrackInfo" key; the reply arrives in
				// onActivityResult.
				intent.putExtra("GpxTrackInfo", info.name);
				startActivityForResult(intent, 0);
			}
		});
		
		Button create = (Button) findViewById(R.id.track_create);
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText ed = (EditText)findViewById(R.id.track_create_text);
				String name = ed.getText().toString();
				//check if name exist
				for(GpxParser.GpxTrackInfo info : trackList){
					if(name.equals(info.name)){
						Toast t = Toast.makeText(getBaseContext(), 
								getResources().getText(R.string.track_exist), 
								Toast.LENGTH_LONG);
						t.show();
						return;
					}
				}
					
				GpxParser.getInstance().createNewTrack(name);
				//create RESULT
				Intent intent = new Intent();
				// Uses the same button-type and name extras as a TrackDialogExtended save, so the
				// caller gets a new track in the same form as a forwarded save.
				intent.putExtra(TrackDialogExtended.REPLY_MESSAGE_BUTTONTYPE, 
						TrackDialogExtended.REPLY_MESSAGE_SAVE);
				intent.putExtra(TrackDialogExtended.REPLY_MESSAGE_NAME, name);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * Builds a new adapter from a fresh track list instead of changing the old one, so it must run
	 * after removeTrack for a deletion to show.
	 */
	private void updateGpxAdapter(){
		trackList = GpxParser.getInstance().getTrackList();
		
		ListView lv = (ListView) findViewById(R.id.track_list);
		TrackListAdapter track_list_adapter = new TrackListAdapter(this, R.layout.tracklist_row, trackList);
		lv.setAdapter(track_list_adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancelled is sorted by its button type, and save and load pass the
		// reply intent on unchanged.
		if(resultCode != RESULT_CANCELED){
			String rep = data.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_BUTTONTYPE);
			if(rep.equals(TrackDialogExtended.REPLY_MESSAGE_SAVE)){ 					// save track -> close dialog
				setResult(RESULT_OK, data);
				this.finish();
			}
			else if(rep.equals(TrackDialogExtended.REPLY_MESSAGE_LOAD)){
				setResult(RESULT_OK, data);
				this.finish();
			}
			else if(rep.equals(TrackDialogExtended.REPLY_MESSAGE_DELETE)){							// deleting track from gpx
				String name = data.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_NAME);
				GpxParser.getInstance().removeTrack(name);
				updateGpxAdapter();
			}
		}
	}
	
}
