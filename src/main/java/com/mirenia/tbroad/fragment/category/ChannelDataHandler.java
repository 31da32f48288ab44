package com.mirenia.tbroad.fragment.category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that starts a new DataGetterSetters at each "ratings" element, fills it from the
 * metadata names that each precede their "valueArray", and adds it to the list at its end tag.
 */
public class ChannelDataHandler extends DefaultHandler {

    private String text = null;
    private Boolean inElement = false ;
    private ArrayList<DataGetterSetters> data = new ArrayList<DataGetterSetters>(); 
    private DataGetterSetters current = null; 
    private String key = null;
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
            // Only the first characters callback after a start tag is kept. When SAX splits an
            // element's text across callbacks, the later parts are dropped.
            if (inElement)  { 
            	text = new String(ch, start, length); 
            	inElement = false ;
            } 
    }
    
    @Override
    public void startElement(String uri, String localName,     String qName, Attributes attributes) throws SAXException {
   	 inElement = true ; 
        if (localName.equals("ratings")){
        	current = new DataGetterSetters();   
        }
    }
    
    @Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	        inElement = false ; 
	        if (localName.equals("valueArray") && current != null) {
	        	// Service type "02" rows are shops: their location name and address take the
	        	// name and price slots.
	        	if ("ServiceType".equals(key)) current.setServiceType("02".equals(text));
	        	else if ((current.getServiceType() ? "LocationName" : "ProductName").equals(key)) current.setName(text);
	        	else if ((current.getServiceType() ? "LocationAddress" : "PriceCategory").equals(key)) current.setPrice(text);
	        	else if ("URL".equals(key)) current.setUrl(text);
	        } else if (localName.equals("ratings")) {
	        	data.add(current);
	        } else {
	        	key = text;
	        }
	}

    
    /**
     * Returns the handler's own list, not a copy.
     */
    public ArrayList<DataGetterSetters> getData(){
    	return this.data;
    }
}
