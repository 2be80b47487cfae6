package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * An OnItemSelectedListener whose methods do nothing; subclasses override the ones they need.
 */
public abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener
{
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){}

    @Override
    public void onNothingSelected(AdapterView<?> parent){}
}
