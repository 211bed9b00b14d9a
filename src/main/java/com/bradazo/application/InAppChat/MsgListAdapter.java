/*
 * Renders chat messages in a list: each row is inflated from msg_list_element and, when the
 * message came from this device, aligned right with the own-message background, otherwise aligned
 * left with the layout's default background.
 */
package com.bradazo.application.InAppChat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradazo.application.R;

import java.util.ArrayList;

public class MsgListAdapter extends ArrayAdapter<MsgListElement> {
    Context context;
    private ArrayList<MsgListElement> msgList;

    /**
     * Every row reports itself enabled, so all rows can be selected or clicked.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }

    public MsgListAdapter(Context context, int textViewResourceId,
                          ArrayList<MsgListElement> msgList) {
        super(context, textViewResourceId, msgList);
        this.context = context;
        this.msgList = msgList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated for every position rather than reusing convertView, so a row
        // never inherits the own-message background set on another row.
        View v = inflater.inflate(R.layout.msg_list_element, null);

        LinearLayout llMsg = (LinearLayout) v.findViewById(R.id.llMsg);
        TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg);

        // position indexes the same list passed to the constructor, which ArrayAdapter also holds,
        // so the count and the items agree.
        MsgListElement msg = msgList.get(position);

        if (msg != null) {
            // getFrom() must not return null, or this throws.
            if(msg.getFrom().equals(MsgDB.FROM_ME)){
                llMsg.setGravity(Gravity.RIGHT);
                tvMsg.setBackgroundResource(R.drawable.msg_bg_from_me);
            }else{
                llMsg.setGravity(Gravity.LEFT);
            }

            tvMsg.setText(msg.getMsg());
        }

        return v;
    }
    static class ViewHolder
    {
        LinearLayout llMsg;
        TextView tvMsg;
    }

}
