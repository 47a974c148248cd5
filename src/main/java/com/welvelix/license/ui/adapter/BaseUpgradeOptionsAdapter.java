package com.welvelix.license.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.license.core.model.UpgradeOption;

/**
 * A list of upgrade options that reports the option the user taps.
 */
public abstract class BaseUpgradeOptionsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnUpgradeOptionListener {
        void onUpgradeOptionClicked(UpgradeOption option);
    }

    public OnUpgradeOptionListener listener;
}
