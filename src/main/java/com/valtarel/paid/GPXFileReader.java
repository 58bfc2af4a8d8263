package com.valtarel.paid;

import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the route points of a GPX file into Location objects, one per rtept element, in document
 * order.
 */
public class GPXFileReader {
	private Logger logger = Logger.getLogger(GPXFileReader.class);
	
	/**
	 * The quoted 'Z' is matched as literal text, not as a zone, so the formatter is set to UTC.
	 * This instance is shared, so it is only used through
	 * getDateFormatter().
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");	
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Returns null if the file cannot be opened or parsed, because the list is created only after
	 * parsing. A missing or non-numeric lat, lon or ele throws out of this method, since only IO,
	 * parser and SAX exceptions are caught.
	 */
	public List<Location> getPoints(File file){
		List<Location> locs = null;
		try
		{
			// Load the requested document and parse it
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Do not resolve external entities
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity and DTD resolves to empty input, so parsing never
					// reads another file or the network.
					return new InputSource(new StringReader(""));
				}
			});
			FileInputStream is  = new FileInputStream(file);		
			Document doc;
			try {
				doc = builder.parse(is);
			} finally {
				is.close();
			}
		
			// Find the raw gpx point nodes
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName("rtept");
			
			// Convert point to locations
			locs = new ArrayList<Location>();

			for (int i = 0; i < nodeList.getLength(); i++){
		    
			    Node node = nodeList.item(i);
				NamedNodeMap attrs = node.getAttributes();

				NodeList props = node.getChildNodes();
				
				// The "temp" provider stays unless the point has a name child.
				Location loc = new Location("temp");

				//Set Lat
				loc.setLatitude(Double.parseDouble(attrs.getNamedItem("lat").getTextContent()));
				
				//Set Lon
				loc.setLongitude(Double.parseDouble(attrs.getNamedItem("lon").getTextContent()));
				
				//Set Time
		        for(int j = 0; j < props.getLength(); j++ ){
		            Node prop = props.item(j);
		    	    // Matching ignores case. If a point has several time children, the last one
		    	    // that parses wins.
		    	    if(prop.getNodeName().equalsIgnoreCase("time")){
	    			  try {
			    		loc.setTime(getDateFormatter().parse(prop.getFirstChild().getNodeValue()).getTime());
	    			  } catch (ParseException e) {
	    					// An unparsable time is only printed, and the location keeps the time
	    					// it already had.
	    					e.printStackTrace();
	    			  }   	    			  
	    				
	    			}	    	    
		        }
		        
		        //Set Altitude
		        for(int j = 0; j < props.getLength(); j++ ){
		            Node prop = props.item(j);
		    	    if(prop.getNodeName().equalsIgnoreCase("ele")){
	    				loc.setAltitude(Double.parseDouble(prop.getFirstChild().getNodeValue()));
	    			}	    	    
		        }

		        //Set Provider
		        for(int j = 0; j < props.getLength(); j++ ){
		            Node prop = props.item(j);
		    	    if(prop.getNodeName().equalsIgnoreCase("name")){
	    				loc.setProvider(prop.getFirstChild().getNodeValue());
	    			}	    	    
		        }		        
				locs.add(loc);
			}
			is.close();
			return locs;
		
 		} catch (FileNotFoundException e) {
				e.printStackTrace();
				return locs;
		} catch (IOException e) {
			//Log the exception
			Log.e("GPXFileReader", "getPoint IOException: " + e.getMessage());
			logger.error("GPXFileReader getPoint, IOException: " + e.getMessage());
			// Null here, because the stream is closed before the list is created.
			return locs;
		} catch (ParserConfigurationException e) {
			//Log the exception
			Log.e("GPXFileReader", "getPoint ParserConfigurationException: " + e.getMessage());
			logger.error("GPXFileReader getPoint, ParserConfigurationException: " + e.getMessage());
			return locs;
		} catch (SAXException e) {
			//Log the exception
			Log.e("GPXFileReader", "getPoint SAXException: " + e.getMessage());
			logger.error("GPXFileReader getPoint, SAXException: " + e.getMessage());
			return locs;
		}		
		
	}
	
	/**
	 * Returns a copy because SimpleDateFormat keeps parse state, and sharing one instance across
	 * threads can corrupt results.
	 */
	public static SimpleDateFormat getDateFormatter(){
		return (SimpleDateFormat) dateFormat.clone();
	}
	
}
