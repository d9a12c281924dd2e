package com.dalberel.htmlparser.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalberel.htmlparser.R;

import java.util.ArrayList;
import java.util.List;

/*
 * - SettingsAdapter
 * 
 * An Adapter for Multiple Choice ListView in SettingsActivity.
 */
public final class SettingsAdapter extends ArrayAdapter {
	// Fields
	private boolean largeText;
	private LayoutInflater inflater;
	/**
	 * This is the same list object the caller passed in, so it must be an ArrayList. Changes made
	 * through it appear after notifyDataSetChanged(). Rows never use the layout given to super,
	 * because getView is overridden.
	 */
	private ArrayList items;
	
	/*
	 * - SettingsAdapter (constructor)
	 * 
	 * Set the context for this Adapter and the list of settings objects.
	 */
	public SettingsAdapter(final Context context, final List objects) {
		// Set simple_list_item_multiple_choice as the array adapter layout.
		super(context, android.R.layout.simple_list_item_multiple_choice, objects);
			
		// Set Inflater for a proxy setting name and text.
		inflater = (LayoutInflater)context.getSystemService(Context
				.LAYOUT_INFLATER_SERVICE);
			
		// Cast list of absolute type (SettingItem) that is an object List
		// to ArrayList type.
		items = (ArrayList)objects;
	}
	
	/*
	 * - enableLargeText()
	 * 
	 * Makes the first textview's text larger.
	 * Sets largeText Boolean.
	 */
	public final void enableLargeText() {
		// Affects only text rows drawn after the call, and nothing turns it off again.
		this.largeText = true;
	}
	
	/* 
	 * - getItemViewType()
	 * 
	 * Tells the adapter which view type the desired
	 * item is.
	 */
	@Override
	public final int getItemViewType(final int position) {
		// Return SettingItem's type (text, header or checkbox).
		return ((SettingItem)items.get(position)).getType();
	}

	/* 
	 * - getView()
	 * 
	 * Tells the adapter which View will correspond
	 * to the desired item.
	 */
    @Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
    	
    	// Initialize the View variable.
    	View view = null;
    	
    	// Specify behavior based on item's View type.
    	switch(getItemViewType(position)) {
    	// Views are recycled only within the same view type, so a reused convertView here always
    	// comes from the two-line text layout. The types 0, 1 and 2 must stay below
    	// getViewTypeCount(), which returns 3. A new type needs that count raised.
    	case SettingItem.TYPE_TEXT:
    		// Regular text item.
    		
    		// New or reused View (converView may be null, so we
	        // have to check first and inflate from layout.
	        if(convertView == null) {
	        	// Inflate layout to view.
	        	view = inflater.inflate(R.layout.listview_item_text_double, 
	        			null);
	        } else {
	        	// Reuse the View.
	        	view = convertView;
	        }
    		
	        // The first text == the Setting's name.
	        final TextView text1 = (TextView)view.findViewById(R.id.dl_text1);
	        
	        // If large text is enabled, use the medium text appearance.
	        if(largeText)
				text1.setTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
	        
	        text1.setText(((SettingItem)items.get(position)).getName()); // name
	        
	        // The second text == the Setting's value.
	        final TextView text2 = (TextView)view.findViewById(R.id.dl_text2);
	        
	        text2.setText(((SettingItem)items.get(position)).getValue()); // value
	        
	        // Don't handle any other cases.
	        break;
    		
    	// The root of this layout must be a TextView for the cast below.
    	case SettingItem.TYPE_HEADER:
    		// Header item.
    		
    		// New or reused View (converView may be null, so we
	        // have to check first and inflate from layout.
	        if(convertView == null) {
	        	// Inflate layout to view.
	        	view = inflater.inflate(R.layout.listview_item_text, null);
	        } else {
	        	// Reuse the View.
	        	view = convertView;
	        }
    		
	        // Cast returned view as a TextView.
			final TextView textView = (TextView)view;
			
			// Set text of this item to SettingItem name.
			textView.setText(((SettingItem)items.get(position)).getName());
			
			// Don't handle any other cases.
	        break;
    		
    	// The root must be a CheckedTextView. Its check mark comes from the ListView's choice
    	// state, not from the item's value.
    	case SettingItem.TYPE_CHECKBOX:
    		// Checkbox item.
	        
    		// New or reused View (converView may be null, so we
	        // have to check first and inflate from layout.
    		if(convertView == null) {
    			// Inflate layout to view.
    			view = inflater.inflate(R.layout.listview_item_checkbox, null);
    		} else {
    			// Reuse the view.
    			view = convertView;
    		}
    		
    		// Cast returned view as a CheckedTextView.
        	final CheckedTextView checkbox = (CheckedTextView)view;
        	
        	// Set name of this item to SettingItem name.
        	checkbox.setText(((SettingItem)items.get(position)).getName());
        	
    		// Don't handle any other types.
	        break;
	        
    	// Any other type hands back convertView untouched, with no text set.
    	default:
    		// Default case if we add another type of
    		// item in the future.
    		// Return the given View unchanged.
    		view = convertView;
    		break;
    	}
    	
        return view;
    }    
    
    /*
     * - getViewTypeCount()
     * 
     * Overridden method for Adapters displaying
     * multiple types of list items.
     * TYPE_CHECKBOX, TYPE_TEXT and TYPE_HEADER.
     */
    @Override
    public final int getViewTypeCount() {
    	// Return number of view types our views will have.
    	// TYPE_CHECKBOX and TYPE_TEXT and TYPE_HEADER.
    	return 3;
    }	
}
