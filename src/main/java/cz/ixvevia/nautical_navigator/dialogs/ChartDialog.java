/*
 * Edits one boat-speed chart passed in as a serialized LineDataInfo string under
 * CHART_DIALOG_DATA. onCreate deserializes it and fills the label, description and wind speed
 * fields. Once the table is laid out, it builds one input cell per data value, each tied to a wind
 * direction of ten degrees times its position. Save walks the table back in the same order, writes
 * the edits into that LineDataInfo, serializes it and returns it with the caller's
 * CHART_DIALOG_ID. Delete returns only the id, and a seek bar sets the chart colour.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.graph.LineDataInfo;
import cz.ixvevia.nautical_navigator.textviews.RowEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ChartDialog extends Activity{
	
	public static final String CHART_DIALOG_ID = "chartId";
	public static final String CHART_DIALOG_LABEL = "label";
	public static final String CHART_DIALOG_DESCRIPTION = "desc";
	public static final String CHART_DIALOG_DATA = "chart";
	public static final String CHART_DIALOG_WINDSPEED = "speed";
	
	private ArrayList<Integer> boatSpeedList = new ArrayList<Integer>();
	private LineDataInfo lineDataInfo = new LineDataInfo();
	/**
	 * Holds this activity so the inner classes can reach its layout inflater.
	 */
	private ChartDialog activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.dialog_chartdata);
		
		String data = getIntent().getStringExtra(CHART_DIALOG_DATA);
		lineDataInfo = new LineDataInfo();
		//deserialization
		if(lineDataInfo.deserialize(data) == false){
			finish();
		}
		
		final Button save = (Button) findViewById(R.id.chart_save);
		// Save is enabled only while the label is non-empty; the watcher below keeps that rule as
		// the user types.
		save.setEnabled(lineDataInfo.label.length() > 0);
		TextView labelView = (TextView) findViewById(R.id.chart_label);
		labelView.setText(lineDataInfo.label);
		labelView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				save.setEnabled(s.length() > 0);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			public void afterTextChanged(Editable s) {}
		});
		TextView descriptionView = (TextView) findViewById(R.id.chart_description);
		descriptionView.setText(lineDataInfo.description);
		
		TextView windspeedView = (TextView) findViewById(R.id.chart_windspeed);
		windspeedView.setText(String.valueOf(lineDataInfo.windspeed));
		
		final TableLayout tl = (TableLayout) findViewById(R.id.chart_tableView);
		
		// Posting defers building the table until after layout, when the parent's width can be
		// read.
		tl.post(new Runnable() {
			
			public void run() {
				int width = ((View)tl.getParent()).getWidth();
				final int row_width = 70;
				int num_col = width/row_width -1;
				// The table is built with three cells per row, whatever width was computed above.
				num_col = 3;
				Iterator<Integer> it = lineDataInfo.data.iterator();
				// index counts cells across all rows, so the fifth value (index 4) gets direction
				// 40 whichever row it lands in.
				int index = -1;
				while(it.hasNext()){
					TableRow tr = new TableRow(getBaseContext());
					for(int i = 0; i < num_col && it.hasNext(); i++){
						View v = activity.getLayoutInflater().inflate(R.layout.row_boatspeed, null);
						TextView t = (TextView)v.findViewById(R.id.row_winddirection);
						RowEditText b = (RowEditText)v.findViewById(R.id.row_boatspeed);
						int val = it.next();
						index++;
						b.setWindDirection(index * 10);
						
						t.setText(String.valueOf(index * 10));
						// -1 marks a missing speed and leaves its cell empty.
						if(val != -1)
							b.setText(String.valueOf(val));
						tr.addView(v);
					}
					tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
					tl.addView(tr);
				}
			}
		});
		
		// The nested walk visits each TableRow, then each LinearLayout cell, then its RowEditText,
		// in the order the cells were added, so count lines up with the data list index. Empty or
		// non-numeric text stores -1, the same marker that leaves a cell blank when the chart is
		// reloaded.
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = 0;
				TableLayout tl = (TableLayout) findViewById(R.id.chart_tableView);
				
				for(int i = 0; i < tl.getChildCount(); i++){
					View child = tl.getChildAt(i);
					
					if( child instanceof TableRow ){
						for(int j = 0; j < ((TableRow)child).getChildCount(); j++){
							View nextchild = ((TableRow)child).getChildAt(j);
							if(nextchild instanceof LinearLayout){
								for(int k = 0; k < ((LinearLayout)nextchild).getChildCount(); k++){
									View nextnextchild = ((LinearLayout)nextchild).getChildAt(k);
									if(nextnextchild instanceof RowEditText){
										String text = ((RowEditText)nextnextchild).getText().toString();
										try {
											lineDataInfo.data.set(count, Integer.valueOf(text));
										} 
										catch (Exception e) {
											lineDataInfo.data.set(count, -1);
										}
										count++;
									}
								}
							}
						}
					}
				}
				
				TextView labelView = (TextView)findViewById(R.id.chart_label);
				lineDataInfo.label = labelView.getText().toString();
				TextView descriptionView = (TextView)findViewById(R.id.chart_description);
				lineDataInfo.description = descriptionView.getText().toString();
				
				TextView windspeedView = (TextView) findViewById(R.id.chart_windspeed);
				try {
					lineDataInfo.windspeed = Integer.valueOf(windspeedView.getText().toString());
				} catch (NumberFormatException e) {
					// invalid input keeps the previous wind speed
				}
				
				
				//serialize
				String serialized = lineDataInfo.serialize();
				Intent intent = new Intent();
				intent.putExtra(CHART_DIALOG_DATA, serialized);
				// Echoes the caller's id back, or -1 if none was given, so the result names the
				// chart that was edited.
				int id = getIntent().getIntExtra(CHART_DIALOG_ID, -1);
				intent.putExtra(CHART_DIALOG_ID, id);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		});
		
		Button cancel = (Button) findViewById(R.id.chart_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Delete also returns RESULT_OK with the id, but unlike save it puts no CHART_DIALOG_DATA
		// extra in the result.
		Button delete = (Button) findViewById(R.id.chart_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int id = getIntent().getIntExtra(CHART_DIALOG_ID, -1);
				Intent intent = new Intent();
				intent.putExtra(CHART_DIALOG_ID, id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		final View view = this.findViewById(R.id.chart_color);
		SeekBar seek = (SeekBar) findViewById(R.id.chart_seek);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// Reads the progress as three decimal digits for red, green and blue, each scaled from
			// 0–10 to 0–255. For example, progress 573 gives r 5, g 7 and b 3, and the colour
			// rgb(127, 178, 76).
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int r = progress/100;
				int g = (progress/10) - (r*10);
				int b = (progress - (r*100) - (g*10));
				int c = Color.rgb((r*255/10), (g*255/10), (b*255/10));
				view.setBackgroundColor(c);
				lineDataInfo.color = c;
			}
		});
		// A colour of -1 means none is set, so a random progress is chosen; the listener then
		// computes and stores the colour whenever the progress actually changes.
		if(lineDataInfo.color == -1){
			Random rand = new Random();
			seek.setProgress(rand.nextInt(seek.getMax()));
		}
	}

	/**
	 * Adapter form of the same rows. Its constructor inflates every boat-speed row up front with
	 * the same ten-degree labels and the same -1 blank rule, and keeps those views in
	 * entryViewList.
	 */
	public class BoatSpeedAdapter extends BaseAdapter{

		private ArrayList<View> entryViewList = new ArrayList<View>();
		private Context context;
		public BoatSpeedAdapter(Context context) {
			this.context = context;
			
			for(int i = 0; i < lineDataInfo.data.size(); i++){
				View v = activity.getLayoutInflater().inflate(R.layout.row_boatspeed, null);
				TextView t = (TextView)v.findViewById(R.id.row_winddirection);
				RowEditText b = (RowEditText)v.findViewById(R.id.row_boatspeed);
				b.setWindDirection(i*10);
				
				t.setText(String.valueOf(i*10));
				if(lineDataInfo.data.get(i) != -1)
					b.setText(String.valueOf(lineDataInfo.data.get(i)));
				entryViewList.add(v);
			}
		}
		
		public int getCount() {
			return entryViewList.size();
		}

		
		public Object getItem(int position) {
			return entryViewList.get(position);
		}

		
		/**
		 * Every item reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * Returns the recycled view when the list supplies one, otherwise the prebuilt view for
		 * that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = entryViewList.get(position);
			}
			return view;
		}
		
	}
}
