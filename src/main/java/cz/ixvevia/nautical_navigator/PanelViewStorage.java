/*
 * Holds one static list of panel items shared by all instances; each constructor call empties it,
 * and getListSmallItems returns that same list. The private add helper builds an item from a label
 * and a unit, leaving value at its default.
 */
package cz.ixvevia.nautical_navigator;

import java.util.ArrayList;

public class PanelViewStorage {

	private static ArrayList<PanelViewStorageParcelable> panelViewSmallList = new ArrayList<PanelViewStorageParcelable>();

	public PanelViewStorage() {
		MainActivity.activity.getResources();
		panelViewSmallList.clear();
	}

	public ArrayList<PanelViewStorageParcelable>  getListSmallItems() {
		return panelViewSmallList;
	};

	private void add(ArrayList<PanelViewStorageParcelable> list, String label, String unit) {
		PanelViewStorageParcelable item = new PanelViewStorageParcelable();
		item.label = label;
		item.unit = unit;
		list.add(item);
	}
}
