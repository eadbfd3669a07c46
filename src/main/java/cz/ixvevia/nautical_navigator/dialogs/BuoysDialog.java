/*
 * Lets the user pick a buoy data file. onCreate collects the full paths of ".dat" files from two
 * storage folders and lists their file names. Tapping a row returns that file's full path under
 * BUOYS_PATH with RESULT_OK. The download button opens a web page in a viewer app, and cancel
 * closes with the cancelled result set at the start.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpxParser;

import java.io.File;
import java.util.ArrayList;

public class BuoysDialog extends Activity{

	public static String BUOYS_PATH = "path";
	
	private ArrayList<GpxParser.GpxTrackInfo> trackList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Preset so that back or cancel report RESULT_CANCELED; only a list tap replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.dailog_buoys);
		
		final ArrayList<String> files = getBuoysFiles();
		ArrayList<String> short_files = new ArrayList<String>();
		for(String file : files){
			int index = file.lastIndexOf("/");
			// Keeps the slash found by lastIndexOf, so "/storage/Download/a.dat" is shown as
			// "/a.dat".
			short_files.add(file.substring(index));
		}
		ArrayAdapter<String> adaper = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1,
				android.R.id.text1,
				short_files);
		ListView lv = (ListView) findViewById(R.id.bouys_list);
		lv.setAdapter(adaper);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
				Intent intent = new Intent();
				// pos indexes files directly because short_files was filled from it with one entry
				// per path, in the same order.
				intent.putExtra(BUOYS_PATH, files.get(pos));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		Button create = (Button) findViewById(R.id.bouys_download);
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runWebView();
			}
		});
		
		Button cancel = (Button) findViewById(R.id.bouys_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void runWebView(){
		Uri uri = Uri.parse("http://osm.franken.de/offline-maps/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	/**
	 * Scans only the top level of the storage root and of the public Downloads folder, not their
	 * subfolders. The suffix match is case-sensitive. Unreadable or missing folders are passed
	 * over, and the list is empty when nothing matches.
	 */
	private ArrayList<String> getBuoysFiles(){
		ArrayList<String> files = new ArrayList<String>();
		String[] dirs = new String[2];
		dirs[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
		dirs[1] = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		for(String dir : dirs){
			File dir_file = new File(dir);
			if(dir_file.canRead() && dir_file.isDirectory()){
				for(String filename : dir_file.list())
					if(filename.endsWith(".dat")) //buoys extension
						files.add(dir + "/" + filename);
			}
		}
		return files;
	}

}
