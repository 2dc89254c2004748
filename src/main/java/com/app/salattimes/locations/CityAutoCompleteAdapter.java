/*
 * Feeds an autocomplete text view with cities whose "name, country" key starts with the typed
 * text. The filter from getFilter runs Locations.getLocations on a worker thread. publishResults
 * then replaces resultList and tells the view to redraw. getCount, getItem and getRawCity all read
 * that list, so a row shown as "name, country" maps back to its RawCity by position. While
 * Locations is loading, the lookup returns an empty list and no suggestions appear.
 */
package com.app.salattimes.locations;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.app.salattimes.util.Util;

import java.util.ArrayList;

public class CityAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
	/**
	 * Replaced as a whole by each published result. It becomes null after a filter pass with a
	 * null constraint, because that pass leaves FilterResults.values unset, which is why getCount
	 * checks for null.
	 */
	private ArrayList<RawCity> resultList = new ArrayList<RawCity>();
	
	public CityAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        if (resultList != null) return resultList.size();
        else return 0;
    }

    @Override
    public String getItem(int index) {
    	RawCity rawCity = getRawCity(index);
    	// Row text matches the key Locations stores in its trie, e.g. name Humble and country C
    	// give "Humble, C".
    	return rawCity != null ? rawCity.name + ", " + rawCity.country : "";
    }
    
    public RawCity getRawCity(int index) {
    	// An index at or past getCount gives null, which getItem turns into an empty string.
    	return index < getCount() ? resultList.get(index) : null;
    }
    
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // The input goes through Util.capitalize before the prefix lookup, and the trie
                // compares characters exactly.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    ArrayList<RawCity> locations = Locations.getLocations(Util.capitalize(constraint.toString()));

                    // Assign the data to the FilterResults
                    filterResults.values = locations;
                    filterResults.count = locations.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
			@Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                resultList = (ArrayList<RawCity>) results.values;
                // A null or empty result invalidates the data set instead of reporting a change.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }
}
