/*
 * Adapts a list of TypeListElement to rows of the string_list_element layout, showing each
 * element's lowercased display text in its single TextView and reusing convertView when one is
 * passed in.
 */
package com.bradazo.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TypeListAdapter extends ArrayAdapter<TypeListElement>
{
    Context context;

    /**
     * Same list object handed to super, read by position in getView.
     */
    private ArrayList<TypeListElement> type_list;

    public TypeListAdapter(Context context, int textViewResourceId, ArrayList<TypeListElement> strings_list)
    {
        super(context, textViewResourceId, strings_list);

        this.context = context;
        this.type_list = strings_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters from the row's root XML element
            // are not applied.
            view = vi.inflate(R.layout.string_list_element, null);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv);

        tv.setText(type_list.get(position).getDisplayedText());

        return view;
    }
}
