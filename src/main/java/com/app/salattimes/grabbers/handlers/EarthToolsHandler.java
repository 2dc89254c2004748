/*
 * Collects the text of the localtime, utctime, offset and dst elements from a time-service XML
 * response into public fields, which CityGrabber reads once parsing ends. startElement opens a
 * fresh buffer only for those four names and drops it for any other, characters appends to it
 * while it exists, and endElement copies it into the matching field and clears it.
 */
package com.app.salattimes.grabbers.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX API response handler for Earth Tools
 */
public class EarthToolsHandler extends DefaultHandler {

    public String localtime;
    public String utctime;
    public float offset;
    public String dst;
    public StringBuilder builder;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (builder != null) {
            builder.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("localtime")) {
            localtime = builder.toString();
            builder = null;
        } else if (localName.equalsIgnoreCase("dst")) {
            dst = builder.toString();
            builder = null;
        } else if (localName.equalsIgnoreCase("offset")) {
            try {
                // An offset that is not a number becomes 0 instead of aborting the parse.
                offset = Float.parseFloat(builder.toString());
            } catch (NumberFormatException e) {
                offset = 0f;
            }
            builder = null;
        } else if (localName.equalsIgnoreCase("utctime")) {
            utctime = builder.toString();
            builder = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("localtime")
                || localName.equalsIgnoreCase("dst")
                || localName.equalsIgnoreCase("offset")
                || localName.equalsIgnoreCase("utctime")) {
            builder = new StringBuilder();
        } else {
            builder = null;
        }
    }
}
