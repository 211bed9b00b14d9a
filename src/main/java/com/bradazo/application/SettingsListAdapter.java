/*
 * Draws each SettingsListElement as its text plus a checkmark that shows only for selected
 * entries. It reads the same list passed to the constructor, so callers edit that list and then
 * call notifyDataSetChanged.
 */
package com.bradazo.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsListAdapter extends ArrayAdapter<SettingsListElement> {


	Context context;
	private ArrayList<SettingsListElement> settingsList;
	
	
	
	public SettingsListAdapter(Context context, int textViewResourceId, ArrayList<SettingsListElement> settingsList) {
		super(context, textViewResourceId, settingsList);
		this.context = context;
		this.settingsList = settingsList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        
        // Reuses a recycled row when one is given and otherwise inflates settings_list_element,
        // whatever resource id the constructor received.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.settings_list_element, null);

        }


        
        TextView text = (TextView)v.findViewById(R.id.tvText);
        ImageView choice = (ImageView)v.findViewById(R.id.ivChoice);

                
    	text.setText(settingsList.get(position).getText());
    	
    	if (settingsList.get(position).IfSelected()) {
    		choice.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkmark's space so the text stays aligned across rows.
            choice.setVisibility(View.INVISIBLE);
        }

        return v;
	
	}

    /**
     * Clears every flag without notifying, so callers must call notifyDataSetChanged to redraw.
     */
    public void unSelectAll() {

        for (int i = 0; i < settingsList.size(); i++) {
            settingsList.get(i).UnSelect();
        }

    }
}
