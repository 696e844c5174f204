/*
 * Shows the backup layout and adds no behaviour. attachToRoot is false because the fragment
 * manager attaches the returned view itself.
 */
package com.zalmemex.kriti.wgsdi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmemex.kriti.wgsdi.R;

public class Sync extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);

        return view;
    }
}
