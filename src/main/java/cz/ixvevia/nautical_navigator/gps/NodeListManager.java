/*
 * Holds a public, initially empty list of NodeInfo records, each starting with lat and lon of -1
 * and null text fields.
 */
package cz.ixvevia.nautical_navigator.gps;

import java.util.ArrayList;

public class NodeListManager {
	public ArrayList<NodeInfo> nodeInfoList = new ArrayList<NodeInfo>(); 
	
	public class NodeInfo {
		public float lat = -1;
		public float lon = -1;
		public String type;
		public String subtype;
		public String descr;
		public String color;
	}
}
