package com.bradazo.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the search that SearchFragment hands on in the "query" extra: its type, when and music.
 */
public class EventListActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView tvQuery = new TextView(this);
        try
        {
            JSONObject query = new JSONObject(getIntent().getStringExtra("query"));
            tvQuery.setText(query.getString("type") + ", " + query.getString("when") + ", " + query.getString("music"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        setContentView(tvQuery);
    }
}
