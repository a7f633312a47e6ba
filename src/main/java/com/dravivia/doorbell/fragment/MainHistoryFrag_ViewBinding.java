/*
 * Sets the fragment's RecyclerView from the layout's recyclerView id, throwing if that view is
 * missing or not a RecyclerView, and nulls it on unbind, which throws if called twice.
 * MainHistoryFrag's onDestroyView triggers unbind through the Unbinder it keeps.
 */
package com.dravivia.doorbell.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;

public class MainHistoryFrag_ViewBinding implements Unbinder {

  private MainHistoryFrag target;

  public MainHistoryFrag_ViewBinding(final MainHistoryFrag target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainHistoryFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
