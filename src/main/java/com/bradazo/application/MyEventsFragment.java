package com.bradazo.application;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Page 0 of the pager, the Home tab. Nothing hands it events, so it shows a plain page.
 */
public class MyEventsFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(R.string.app_name);
        return tvTitle;
    }
}
