/*
 * Reads a raw Android resource into a list with one entry per line, without line terminators. A
 * read error ends the loop early and returns the lines read so far. The reader is closed in every
 * case.
 */
package com.app.salattimes.locations;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UtilLocations {
	public static ArrayList<String> readRawTextFile(Context context, int id){
		ArrayList<String> rawLines = new ArrayList<String>();
	    InputStream inputStream = context.getResources().openRawResource(id);
	    // No charset is given, so bytes are decoded with the platform default charset.
	    InputStreamReader in = new InputStreamReader(inputStream);
	    BufferedReader reader = new BufferedReader(in, 8192);
	    String line;
	    try {
	    	while (( line = reader.readLine()) != null) {
	    		rawLines.add(line);
	    	}
	    } catch (IOException e) {
	        return rawLines;
	    } finally {
	    	try {
	    		reader.close();
	    	} catch (IOException e) {
	    	}
	    }
	    return rawLines;
	}
}
