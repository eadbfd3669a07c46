/*
 * Carries a panel's label, value and unit as strings and lets Android pass it through a Parcel.
 * writeToParcel writes the strings in the order label, value, unit, and the private Parcel
 * constructor reads them back in that same order, so the two must change together. CREATOR is what
 * Android uses to rebuild single instances and arrays.
 */
package cz.ixvevia.nautical_navigator;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelViewStorageParcelable implements Parcelable {

	/**
	 * The no-argument constructor keeps these defaults: "Label" for the label and "-" for the
	 * value and the unit.
	 */
	public String label = "Label";
	public String value = "-";
	public String unit  = "-";

	// Parcelling part
	public PanelViewStorageParcelable(){ }

	@Override
	public int describeContents() {
		// Zero declares that the parcelled content holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(label);
		out.writeString(value);
		out.writeString(unit);		
	}

	private PanelViewStorageParcelable(Parcel in){     
		label = in.readString();
		value = in.readString();
		unit= in.readString();		
	}  

	public PanelViewStorageParcelable(String label, String value, String unit) {
		this.label = label;
		this.value = value;
		this.unit  = unit; 
	}

	public static final Parcelable.Creator<PanelViewStorageParcelable> CREATOR = new Parcelable.Creator<PanelViewStorageParcelable>() {     
		@Override
		public PanelViewStorageParcelable createFromParcel(Parcel in) {
			return new PanelViewStorageParcelable(in);
		}
		@Override
		public PanelViewStorageParcelable[] newArray(int size) {
			return new PanelViewStorageParcelable[size]; 
		}
	};
}
