package com.bradazo.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the event whose id SwipeActivity hands on in the int extra "event_id".
 */
public class Event extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TextView tvEvent = new TextView(this);
        tvEvent.setText("Event " + getIntent().getIntExtra("event_id", -1));
        setContentView(tvEvent);
    }
}
