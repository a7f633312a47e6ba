package com.dravivia.doorbell.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class MainHistoryFrag_ViewBinding implements Unbinder {

  /**
   * Looks up recyclerView, the same id that MainDeviceListFrag binds as a RecyclerView.
   */
  public MainHistoryFrag_ViewBinding(final MainHistoryFrag target, View source) {

    // The result stays in a local; no field of target is assigned.
    RecyclerView recyclerView = Utils.c(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    throw null;
  }
}
