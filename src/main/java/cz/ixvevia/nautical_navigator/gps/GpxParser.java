/*
 * Keeps recorded tracks and waypoint sets in one in-memory GPX-style DOM tree, loaded at startup
 * from gpx_file.txt in external storage and written back from a background thread. Each trk
 * element holds, in this order, a name, a trkseg of trkpt points and a wptseg of wpt waypoints,
 * and every lookup finds a track by the text of its first child. The methods that change the tree
 * are synchronized and mark the change in shallSaveFile instead of writing. SaveFileThread checks
 * that flag once per sleep of Constants.SAVE_GPX_FILE_EVERY seconds and calls safeFile, which
 * takes the same lock. Points added without a track name go to a separate list and never reach the
 * tree.
 */
package cz.ixvevia.nautical_navigator.gps;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.mapsforge.core.model.LatLong;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GpxParser {
	/**
	 * Created while the class is initialized; the constructor's check still sees this field as
	 * null at that moment, so only this first construction succeeds.
	 */
	private static final GpxParser instance = new GpxParser();
	private Document doc;
	private String GPX_FILE_NAME = "gpx_file.txt";
	/**
	 * Stays null when external storage is not writable, and safeFile then returns without writing,
	 * so the tree lives in memory only.
	 */
	private File gpxFile = null;
	/**
	 * Static, so the process has one saver thread and one pending flag; every change to the tree
	 * sets the flag and the saver clears it before each write.
	 */
	private static SaveFileThread saveFileThread = null;
	private static boolean shallSaveFile = false;
	/**
	 * Summary of one track filled by getTrackList; the dates are the text of the last child of the
	 * first and last trkpt, and addLocation makes that child the time element.
	 */
	public class GpxTrackInfo {
		public String name = "";
		public String startDate = "";
		public String endDate = "";
		public int numPoint = 0;
		public int numWayPoints = 0;
	}
	
	private GpxParser() {
		if (instance != null) {
			throw new IllegalStateException("Already instantiated");
		}
		init();
	}
	
	// This is our method to access the class
	public static GpxParser getInstance() {
		return instance;
	}
	
	/**
	 * Parses the stored file when storage is writable, otherwise starts an empty tree; the saver
	 * thread is started in both cases.
	 */
	private void init() {
		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()) {
			gpxFile = new File(root, GPX_FILE_NAME);
			DocumentBuilder builder = prepateDocumentBuilder();
			readXmlFile(builder);
		} else {
			// without writable storage the tracks are kept in memory only
			createNewDoc(prepateDocumentBuilder());
		}
		if (saveFileThread == null) {
			saveFileThread = new SaveFileThread();
			saveFileThread.start();
		}
	}
	
	/**
	 * Interrupts the saver, which writes any pending change before it ends; cancel then sleeps 100
	 * ms on the calling thread without joining, so a long final write may still be running when
	 * this returns.
	 */
	public void finishThread() {
		if (saveFileThread != null) {
			saveFileThread.cancel();
			saveFileThread = null;
		}
	}
	
	/**
	 * Returns null, after printing the stack trace, when the factory cannot create a builder.
	 */
	private DocumentBuilder prepateDocumentBuilder() {
		// Get the DOM Builder Factory
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Get the DOM Builder
		DocumentBuilder builder = null;
		try {
			builder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return builder;
	}
	
	/**
	 * The empty tree is a gpx root with version 1.0 and a name child; tracks are later appended
	 * after this name element.
	 */
	private void createNewDoc(DocumentBuilder builder) {
		doc = builder.newDocument();
		Element root = doc.createElement( "gpx" );
		root.setAttribute("version", "1.0");
		doc.appendChild(root);
		Element childelement = doc.createElement( "name" );
		childelement.setTextContent("GPX tracks");
		root.appendChild( childelement);
	}
	
	private void readXmlFile(DocumentBuilder builder) {
		// Load and Parse the XML document
		// document contains the complete XML as a Tree.
		try{  
			// Any failure, such as the file not existing yet on the first run, replaces the tree
			// with an empty one, and the next save writes that tree over the file.
			doc = builder.parse(gpxFile);
		} catch (Exception e) {
			createNewDoc(builder);
		}
		// remove text nodes containing only white space, as the indenting transformer writes them
		removeNewLine(doc.getDocumentElement());
	}

	/**
	 * Walks the children from the last index down because the NodeList is live: removing a node
	 * shifts only higher indices, which were already visited. Without this pass a track's first
	 * child would be an indentation text node instead of its name, and item(1) would not be the
	 * trkseg. Example: children [text, name, text] are visited at 2 (removed), 1 (recursed into),
	 * 0 (removed).
	 */
	private void removeNewLine(Element e) {
		NodeList childNodes =  e.getChildNodes();
		for (int cNode = childNodes.getLength()-1; cNode > -1 ; cNode--) {
			Node node = childNodes.item(cNode);
			if (node.getNodeType() == Node.TEXT_NODE) {
				if (node.getTextContent().trim().isEmpty()) {
					node.getParentNode().removeChild(node);	
				}
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				removeNewLine((Element)node);
			}
		}	
	}

	/**
	 * Positions recorded with no track name; static, so shared by the process, and never written
	 * to the file.
	 */
	private static List<LatLong> notSavedGpx = new ArrayList<LatLong>();
	public void clearNotSavedGpx() {
		notSavedGpx.clear();
	}
	
	/**
	 * With a null track the point goes only to notSavedGpx. With a name, the unsaved points are
	 * dropped, and a trkpt with ele and time children is appended to that track's trkseg; the
	 * track is created when no name matches.
	 */
	public synchronized void addLocation(String track, double lat, double lon, double ele, String date) {
		
		if (track == null) {
			notSavedGpx.add(new LatLong(lat, lon));
		} else {
			notSavedGpx.clear();
			NodeList trks = doc.getElementsByTagName("trk");
			Node trk = null;
			if (trks.getLength() != 0) {
				for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {

					Node trk_ =  trks.item(cTrk);
					// Relies on the name element being the first child, which holds once
					// whitespace text nodes were removed on load.
					Node trk_name_e = trk_.getFirstChild();
					String str_name = trk_name_e.getTextContent();
					if (str_name.equals(track)) {
						trk = trk_;
						break;
					}
				}
				if (trk == null) {
					// prepare new track
					trk = createTrack(track);
				}
			} else {
				// prepare new track
				trk = createTrack(track);
			}

			Element trkpt = doc.createElement("trkpt");
			trkpt.setAttribute("lat", String.valueOf(lat));
			trkpt.setAttribute("lon", String.valueOf(lon));

			Element eele = doc.createElement("ele");
			eele.setTextContent(String.valueOf(ele));
			trkpt.appendChild(eele);

			Element etime= doc.createElement("time");
			etime.setTextContent(date);
			trkpt.appendChild(etime);

			// Index 1 is the trkseg because createTrack appends name, trkseg and wptseg in that
			// order, and addWaypoints appends its new wptseg last again.
			Node trkseg = trk.getChildNodes().item(1);
			trkseg.appendChild(trkpt);
			shallSaveFile = true;
		}
	}

	/**
	 * Appends a new trk at the end of the root with an empty trkseg and wptseg; no existing name
	 * is checked here, and name lookups stop at the first match in document order.
	 */
	private Node createTrack(String track) {
		Element name = doc.createElement("name");
		name.setTextContent(track);
		Element trkseg = doc.createElement("trkseg");
		Element wptseg = doc.createElement("wptseg");
		Element trk = doc.createElement("trk");
		trk.appendChild(name);
		trk.appendChild(trkseg);
		trk.appendChild(wptseg);
		Element gpx = doc.getDocumentElement();
		gpx.appendChild(trk);
		return trk;
	}

	/**
	 * Adds to the caller's list rather than replacing it. While notSavedGpx has points, those are
	 * added whatever track is asked for. Otherwise the named track's trkpt positions are added in
	 * recorded order, and nothing is added when the tree or the track is missing.
	 */
	public void getLocationList(String track, List<LatLong> latlon_list) {

		
		if (notSavedGpx.size() > 0) {
			latlon_list.addAll(notSavedGpx);
		} else {
			if (doc == null) return;
			NodeList trks = doc.getElementsByTagName("trk");
			if (trks.getLength() != 0) {
			Node trk = null;
			for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {

				Node trk_ =  trks.item(cTrk);
				Node trk_name_e = trk_.getFirstChild();
				String str_name = trk_name_e.getTextContent();
				if (str_name.equals(track)) {
					trk = trk_;
					break;
				}
			}
			if(trk == null) return;
			Node trkseg = trk.getChildNodes().item(1);
			NodeList trkpt_list = trkseg.getChildNodes();
			// Each child of the trkseg is taken to be a trkpt with lat and lon attributes, which
			// is how addLocation writes them.
			for (int cTrPt = 0; cTrPt < trkpt_list.getLength(); cTrPt++) {
				Node trkpt =  trkpt_list.item(cTrPt);
				NamedNodeMap trkpt_attr = trkpt.getAttributes();
				Node lat_e = trkpt_attr.getNamedItem("lat");
				Node lon_e = trkpt_attr.getNamedItem("lon");
				String lat = lat_e.getNodeValue();
				String lon = lon_e.getNodeValue();
				LatLong latlong = new LatLong(Double.parseDouble(lat), Double.parseDouble(lon));
				latlon_list.add(latlong);

			}
			}
		}
	}

	/**
	 * Builds one GpxTrackInfo per trk in document order, matching each trk's children by name, so
	 * trkseg and wptseg are found in any order.
	 */
	public ArrayList<GpxTrackInfo> getTrackList() {
		ArrayList<GpxTrackInfo> ret =  new ArrayList<GpxTrackInfo>();
		NodeList trks = doc.getElementsByTagName("trk");
		for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {
			Node trk =  trks.item(cTrk);
			
			GpxTrackInfo info = new GpxTrackInfo();
			info.name = trk.getFirstChild().getTextContent();
			NodeList trkpt_list = trk.getChildNodes();
			for (int cTrPt = 0; cTrPt < trkpt_list.getLength(); cTrPt++) {
				// Read trkseg and wptseg elements
				Node n = trkpt_list.item(cTrPt);
				String n_name = n.getNodeName();
				if (n_name != null) {
					if (n_name .equals("trkseg")) {
						NodeList trk_lst = n.getChildNodes();
						if (trk_lst.getLength() > 0) {
							// Example: a trkseg with three trkpt gives numPoint 3, startDate from
							// the first point's time and endDate from the third's.
							info.startDate = trk_lst.item(0).getLastChild().getTextContent();
							info.endDate = trk_lst.item(trk_lst.getLength() -1).getLastChild().getTextContent();
							info.numPoint = trk_lst.getLength();
						} else {
							info.numPoint = 0;
						}
					} else if (n_name .equals("wptseg")) {
						info.numWayPoints = n.getChildNodes().getLength();
					}
				}
			}
			ret.add(info);
		}
		return ret;
	}
	/**
	 * Removes only the first trk with that name, and marks the tree for saving even when no track
	 * matched.
	 */
	public synchronized void removeTrack(String name) {
		NodeList trks = doc.getElementsByTagName("trk");
		for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {
			Node trk = trks.item(cTrk);
			String trk_name = trk.getFirstChild().getTextContent();
			if (name.equals(trk_name)) {
				trk.getParentNode().removeChild(trk);
				break;
			}
		}
		shallSaveFile = true;
	}
	public synchronized void createNewTrack(String name) {
		createTrack(name);
		removeNewLine(doc.getDocumentElement());
		shallSaveFile = true;
	}
	// Synchronized with the methods that change the document, so none changes it while it is written.
	private synchronized void safeFile() {
		// A null file means init found no writable storage.
		if (gpxFile == null) return;
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e2) {
			e2.printStackTrace();
			return;
		}
		
		//initialize StreamResult with File object to save to file
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		try {
			// Each save writes the whole tree over the file.
			transformer.transform(new DOMSource(doc), new StreamResult(gpxFile));
		} catch (TransformerException e) {
			e.printStackTrace();
			// tried again on the next round
			shallSaveFile = true;
		}


	}

	/**
	 * Inner class, so it calls safeFile on the single instance; the loop ends only through an
	 * interrupt.
	 */
	class SaveFileThread  extends Thread {
		public SaveFileThread () {
			super("SaveFileThread");
		}
		
		@Override
		public void run() {
			Thread thisThread = Thread.currentThread();

			while (!thisThread.isInterrupted()) {
				try {
					// Because the flag is checked once per sleep, a change reaches the file up to
					// SAVE_GPX_FILE_EVERY seconds after it is made.
					Thread.sleep(Constants.SAVE_GPX_FILE_EVERY*1000);
					// cleared before the save, so a change made while the file is written is saved
					// on the next round
					if (shallSaveFile) {
						shallSaveFile = false;
						safeFile();
					}
				} catch (InterruptedException e) {
					// changes still pending are saved before the thread ends
					if (shallSaveFile) safeFile();
					break;
				}
			}
		}

		public void cancel(){
			interrupt();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the current waypoints of WayPointsManager under the track named waypoint_name,
	 * creating the track if needed and replacing its previous wptseg whole; waypoints still being
	 * moved are left out. It shows a toast, so like Toast.makeText it needs a thread with a
	 * Looper.
	 */
	public synchronized void addWaypoints(String waypoint_name) {

		NodeList trks = doc.getElementsByTagName("trk");
		Node trk = null;
		if (trks.getLength() != 0) {
		for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {

			Node trk_ =  trks.item(cTrk);
			Node trk_name_e = trk_.getFirstChild();
			String str_name = trk_name_e.getTextContent();
			if (str_name.equals(waypoint_name)) {
				trk = trk_;
				break;
			}
		}
		if (trk == null) {
			// prepare new track
			trk = createTrack(waypoint_name);
		}
		} else {
			// prepare new track
			trk = createTrack(waypoint_name);
		}
		//remove old wpt first
		NodeList nodes = trk.getChildNodes();
		// The loop stops right after the removal, so the shift in the live list does not matter;
		// the new wptseg is appended last, keeping the name, trkseg, wptseg order.
		for (int cNode = 0; cNode < nodes.getLength(); cNode++) {
			Node n = nodes.item(cNode);
			String n_name = n.getNodeName();
			if (n_name != null) {
				if (n_name.equals("wptseg")) {
					trk.removeChild(n);
					break;
				} 
			}
		}
		Element wptseg = doc.createElement("wptseg");
		
		ArrayList<WayPointsManager.WayPointVirtual> wp_lst = WayPointsManager.getInstance().getWayPoints();
		for (WayPointsManager.WayPointVirtual wp : wp_lst)  {
			if (wp.inMove == false) {
				Element wpt = doc.createElement("wpt");
				wpt.setAttribute("lat", String.valueOf(wp.latLong.latitude));
				wpt.setAttribute("lon", String.valueOf(wp.latLong.longitude));

				Element eele = doc.createElement("type");
				eele.setTextContent(String.valueOf(wp.type));
				wpt.appendChild(eele);
			
				Element dir= doc.createElement("wdir");
				dir.setTextContent(String.valueOf(wp.windDirection));
				wpt.appendChild(dir);
				
				Element speed = doc.createElement("wspeed");
				speed.setTextContent(String.valueOf(wp.windSpeed));
				wpt.appendChild(speed);
				
				wptseg.appendChild(wpt);
			}
		}
		
		trk.appendChild(wptseg);
		Toast t = Toast.makeText(MainActivity.activity.getBaseContext(), 
				R.string.xml_save, 
				Toast.LENGTH_SHORT);
		t.show();
		shallSaveFile = true;
	}
	
	/**
	 * Loads a named track's waypoints into WayPointsManager. Its current waypoints are cleared
	 * only when the track and its wptseg exist; with no such track the manager is left unchanged.
	 */
	public void getWaypoints(String waypoint_name) {

		Node trk = null;
		NodeList trks = doc.getElementsByTagName("trk");
		if (trks.getLength() != 0) {
			for (int cTrk = 0; cTrk < trks.getLength(); cTrk++) {

				Node trk_ =  trks.item(cTrk);
				Node trk_name_e = trk_.getFirstChild();
				String str_name = trk_name_e.getTextContent();
				if (str_name.equals(waypoint_name)) {
					trk = trk_;
					break;
				}
			}

			if (trk == null) return;
		} else {
			return;
		}
		
		NodeList nodes = trk.getChildNodes();
		for (int cNode = 0; cNode < nodes.getLength(); cNode++) {
			Node n = nodes.item(cNode);
			String n_name = n.getNodeName();
			if (n_name != null) {
				if (n_name.equals("wptseg")) {
					WayPointsManager.getInstance().removeAllWayPoints();
					
					NodeList wpt_list = n.getChildNodes();
					for (int cWPt = 0; cWPt < wpt_list.getLength(); cWPt++) {
						Node wpt =  wpt_list.item(cWPt);
						NamedNodeMap wpt_attr = wpt.getAttributes();
						Node lat_e = wpt_attr.getNamedItem("lat");
						Node lon_e = wpt_attr.getNamedItem("lon");
						String lat = lat_e.getNodeValue();
						String lon = lon_e.getNodeValue();
						NodeList childs_lst = wpt.getChildNodes();
						// A missing type element leaves -1, and a waypoint without both wdir and
						// wspeed uses the shorter addWayPoint form.
						String type = "-1";
						String dir = null;
						String speed = null;
						for (int c = 0; c < childs_lst.getLength(); c++) {
							Node extra =   childs_lst.item(c);
							String tag = extra.getNodeName();
							String val = extra.getTextContent();
							if (tag.equals("type")) {
								type = val;
							} else if(tag.equals("wdir")) {
								dir = val;
							} else if(tag.equals("wspeed")) {
								speed = val;
							}
						}
						// A value that fails to parse skips only that waypoint; the ones already
						// added stay.
						try {
						if (dir != null && speed != null) {
							WayPointsManager.getInstance().addWayPoint(Integer.parseInt(type), Double.parseDouble(lat), Double.parseDouble(lon), Integer.parseInt(dir), Integer.parseInt(speed));
						} else {
							WayPointsManager.getInstance().addWayPoint(Integer.parseInt(type), Double.parseDouble(lat), Double.parseDouble(lon));
						}
						} catch (NumberFormatException e) {
							Log.e("GpxParser", " can not parse waypoints: " + e);
						}
					}
					return;
				} 
			}
		}
	}

	
	/**
	 * These counts span the whole tree, so every track's points and waypoints are summed.
	 */
	public int getNumTracks() {
		if (doc == null) return 0;
		NodeList trks = doc.getElementsByTagName("trk");
		return trks.getLength();
	}
	public int getNumTrackPoints() {
		if (doc == null) return 0;
		NodeList trkpts = doc.getElementsByTagName("trkpt");
		return trkpts.getLength();
	}
	public int getNumWpPoints() {
		if (doc == null) return 0;
		NodeList wpts = doc.getElementsByTagName("wpt");
		return wpts.getLength();
	}
}
