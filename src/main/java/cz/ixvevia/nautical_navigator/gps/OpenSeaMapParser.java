/*
 * Parses an XML file of node elements with k/v tag children into a list of NodeInfo records and
 * shows a progress dialog while it runs. setPath stores the path and an optional completion
 * handler, then calls init, which shows the dialog and starts a worker thread. That thread builds
 * the DOM, keeps only node elements that carry a seamark:type tag, and publishes the finished list
 * for getAll. Progress and the dialog text live in static fields written by the worker threads and
 * read by ProgresDialogHandler, which closes the dialog when progress reaches MAX.
 */
package cz.ixvevia.nautical_navigator.gps;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenSeaMapParser {
	/**
	 * As with the GPX parser, the constructor's check sees this field still null during class
	 * initialization, so only this first construction succeeds.
	 */
	private static final OpenSeaMapParser instance = new OpenSeaMapParser();
	private Document doc;
	private String seaMarksPath = null;
	private File seaMarksFile = null;
	/**
	 * Null until a parse finishes, set back to null when one fails, and replaced whole at the end
	 * of parseFile.
	 */
	private ArrayList<NodeInfo> nodeInfoList;
	private Handler handler = null;
	public class NodeInfo {
		public float lat = -1;
		public float lon = -1;
		public String type;
		public String subtype;
		public String descr;
		public String color;
	}

	private OpenSeaMapParser() {
		if (instance != null) {
			throw new IllegalStateException("Already instantiated");
		}
	}
	
	// This is our method to access the class
	public static OpenSeaMapParser getInstance() {
		return instance;
	}
	
	/**
	 * Must run on a thread that can show dialogs, since init shows one on MainActivity.activity;
	 * each call starts a new parse with fresh progress.
	 */
	public void setPath(String path, Handler h) {
		seaMarksPath = path;
		handler = h;
		init();
	}
	
	/**
	 * progress counts from 0 toward MAX and is shared by the ticker thread, parseFile and the
	 * dialog handler.
	 */
	private static float progress;
	private static final int MAX = 1000;
	private ProgressDialog progressBarDialog;
	private boolean cancel;
	private static String message;
	private void init() {
		// Reset for each parse, so cancelling an earlier run does not suppress this run's
		// completion message.
		cancel = false;
		progress = 0;
		progressBarDialog = new ProgressDialog(MainActivity.activity);
		progressBarDialog.setIcon(R.drawable.ic_plusone_standard_off_client);
		progressBarDialog.setTitle("Parsing sea marks...");
		progressBarDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBarDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only closes the dialog and withholds the completion message; the
                        // parse keeps running and still sets the result list.
                        cancel = true;
                        progressBarDialog.dismiss();
                    }
                });
		progressBarDialog.setProgress(0);
		progressBarDialog.setMax(MAX);
		progressBarDialog.show();
		new Thread(new Runnable() {
			public void run() {
				parse();
				// a parse cancelled in the dialog sends no completion message
				if (handler != null && !cancel) handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates it, here
	 * the one that first loads the class; messages from the parse threads are handled there.
	 */
	private ProgresDialogHandler progressHandler = new ProgresDialogHandler(); 
    private class ProgresDialogHandler extends Handler {
        @Override 
        public void handleMessage(Message msg) { 
        	if (progressBarDialog != null) {
                progressBarDialog.setProgress((int)progress);
                progressBarDialog.setMessage(message);
                // parseFile sets progress to exactly MAX at its end, which lets this close the
                // dialog; the message codes 0, 1 and 2 are all handled the same way.
                if (progress == MAX) {
					progressBarDialog.dismiss();
					progressBarDialog = null;
                }
            }
        } 
    };

    /**
     * Runs on the worker thread; with no path or no builder it does nothing, and getAll keeps its
     * previous value.
     */
    private void parse() {
    	if (seaMarksPath != null) {
    		seaMarksFile = new File(seaMarksPath);
    		DocumentBuilder builder = prepateDocumentBuilder();
    		if (builder != null) {
    			readXmlFile(builder);
    		}
    	}
    }

    private DocumentBuilder prepateDocumentBuilder() {
    	// Get the DOM Builder Factory
    	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    	dbFactory.setNamespaceAware(false);
    	dbFactory.setValidating(false);
    	// Get the DOM Builder
    	DocumentBuilder builder = null;
    	try {
    		dbFactory.setFeature(
                    "http://xml.org/sax/features/namespaces", false);
    		dbFactory.setFeature(
                    "http://xml.org/sax/features/validation", false);
    		builder = dbFactory.newDocumentBuilder();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	}
    	return builder;
    }

    private void readXmlFile(DocumentBuilder builder) {
    	// Load and Parse the XML document
    	// document contains the complete XML as a Tree.
    	try{  
    		message = "Parsing " + seaMarksFile.getName();
    		// The DOM parse reports no progress of its own, so this ticker adds one to progress
    		// every 500 ms while it runs; a 10-second parse moves the bar about 20 of MAX steps.
    		Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Thread thisThread = Thread.currentThread();
					while (!thisThread.isInterrupted()) {
						progress ++;
						progressHandler.sendEmptyMessage(0); 
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							break;
						}
					}
				}
			});
    		t.start();
    		
    		// the progress thread stops also when the parse fails
    		try {
    			doc = builder.parse(seaMarksFile);
    		} finally {
    			t.interrupt();
    		}
    	} catch (final Exception e) {
    		 // nothing of a file parsed before is shown again
    		 doc = null;
    		 nodeInfoList = null;
    		 // parse() runs on its own thread, and a toast is shown from the main thread
    		 progressHandler.post(new Runnable() {
    			 public void run() {
    				 Toast.makeText(MainActivity.activity.getBaseContext(), "Can not parse sea marks files: " + seaMarksFile.getName() +  " " + e.toString(), Toast.LENGTH_LONG).show();
    			 }
    		 });
    		 progressBarDialog.dismiss();
    	}

    	if (doc != null) {
    		// remove text nodes containing only "\n"
    		removeNewLine(doc.getDocumentElement());
    		parseFile();
    	}
    }

    /**
     * Removes only text nodes that are exactly a newline; indentation text nodes stay, and
     * parseFile passes over them because their name is neither node nor tag.
     */
    private void removeNewLine(Element e) {
    	NodeList childNodes =  e.getChildNodes();
    	for (int cNode = childNodes.getLength()-1; cNode > -1 ; cNode--) {
    		Node node = childNodes.item(cNode);
    		if (node.getNodeType() == Node.TEXT_NODE) {
    			if (node.getTextContent().equals("\n")) {
    				node.getParentNode().removeChild(node);	
    			}
    		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
    			removeNewLine((Element)node);
    		}
    	}	
    }

    /**
     * Returns the list itself; it is null before the first successful parse or after a failed one.
     */
    public ArrayList<NodeInfo> getAll() {
    	return nodeInfoList;
    }
    
    private void parseFile() {
    	// Filled as a local list and assigned to the field only at the end, so getAll never sees a
    	// half-filled list.
    	ArrayList<NodeInfo> nodeInfoList = new ArrayList<NodeInfo>();
    	NodeList all_lst =  doc.getDocumentElement().getChildNodes();
    	for (int i = 0; i < all_lst.getLength(); i++) {
    		Node node = all_lst.item(i);
    		String name = node.getNodeName();
    		// Every 100 children the bar moves by i/length of the remaining distance, with integer
    		// division. Example: with 1000 children and progress 20, at i = 100 the step is (100 ×
    		// 980) / 1000 = 98, giving 118.
    		if ((i%100) == 0) {
    			OpenSeaMapParser.message = "Reading nodes " + name;
    			OpenSeaMapParser.progress += (int) (i * (MAX - OpenSeaMapParser.progress)) / all_lst.getLength();
    			progressHandler.sendEmptyMessage(1); 
    		}
    		if (node.getNodeName().equals("node")) {
    			// Childless nodes are skipped; only a seamark:type tag sets coordinates, and the
    			// lat != -1 test below keeps just those nodes.
    			if (node.hasChildNodes()) {
        			NamedNodeMap node_attr = node.getAttributes();
        			Node id_e = node_attr.getNamedItem("id");
        			String id = id_e.getNodeValue();
        			Node lat_e = node_attr.getNamedItem("lat");
        			String lat = lat_e.getNodeValue();
        			Node lon_e = node_attr.getNamedItem("lon");
        			String lon = lon_e.getNodeValue();
        			
        			NodeList tag_lst = node.getChildNodes();
        			NodeInfo ni = new NodeInfo();
        			for (int j = 0; j < tag_lst.getLength(); j++) {
        				// Read tag element
        				Node tag =  tag_lst.item(j);
        				String tag_name = tag.getNodeName();
        				if (tag_name.equals("tag")) {
        					NamedNodeMap tag_attr =  tag.getAttributes();

        					Node k_e = tag_attr.getNamedItem("k");
        					String k = k_e.getNodeValue();
        					Node v_e = tag_attr.getNamedItem("v");
        					String v = v_e.getNodeValue();
        					if (k.equals("seamark:type")) {
        						ni.lat = Float.parseFloat(lat);
        						ni.lon = Float.parseFloat(lon);
        						ni.type = v;
        					} else if (k.contains("colour")) {
        						// the colour leads, before light details read earlier
        						ni.color = (ni.color == null) ? v : v + " " + ni.color;
        					} else if (k.contains("character") 
        								|| k.contains("height") 
        								|| k.contains("period")
        								|| k.contains("range")
        								|| k.contains("sequence")) {
        						// Light details are appended with a trailing space. Example: tags
        						// in the order character Fl, then colour red, give "Fl " and then
        						// "red Fl ".
        						ni.color = ((ni.color == null) ? "" : ni.color) + v + " ";
        					} else if (k.contains("seamark:beacon_cardinal:category")
        								|| k.contains("seamark:buoy_cardinal:category")) {
        						// A cardinal beacon or buoy category becomes the subtype.
        						ni.subtype = v;
        					}
        				}
        			}
        			if (ni.lat != -1) {
        				nodeInfoList.add(ni);
        			}
    			} 
    		}
    	}
    	this.nodeInfoList = nodeInfoList;
    	OpenSeaMapParser.message = "Done";
    	// Setting exactly MAX lets the dialog handler close the dialog on the message that
    	// follows.
    	OpenSeaMapParser.progress = MAX;
    	progressHandler.sendEmptyMessage(2); 
    }
    
}
