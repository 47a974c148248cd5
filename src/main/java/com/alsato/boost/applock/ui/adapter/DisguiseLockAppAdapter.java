/*
 * Lists the LockableApp entries of data, each with an action button in place of a check box. The
 * app's locked flag decides both the button's label and the callback a tap fires. A tap on a
 * disguised app asks to remove the disguise, and a tap on any other app asks to add it. The
 * adapter never changes locked itself.
 */
package com.alsato.boost.applock.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.applock.model.LockableApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The locked apps, each with a button that puts the disguise lock on it or takes it off.
 */
public class DisguiseLockAppAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * The adapter never notifies on changes to this field, and getItemCount also copes with it
     * being set to null.
     */
    public List<LockableApp> data = new ArrayList<>();
    public Listener listener;

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AppViewHolder holder = new AppViewHolder(parent, R.layout.applock_list_item);
        // Done once per holder, since every row of this list uses the button and none uses the
        // check box.
        holder.check.setVisibility(View.GONE);
        holder.action.setVisibility(View.VISIBLE);
        // Only the button reacts to taps; the rest of the row has no click listener.
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position < 0 || listener == null) {
                    return;
                }
                LockableApp app = data.get(position);
                if (app.locked) {
                    listener.onUnlockClick(app);
                } else {
                    listener.onLockClick(app);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        LockableApp app = data.get(position);
        // A LockableApp is passed where bind takes an AppInfo, so LockableApp is a subtype of
        // AppInfo.
        holder.bind(app);
        holder.action.setText(app.locked ? R.string.applock_undisguise : R.string.applock_disguise);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public interface Listener {
        void onLockClick(LockableApp app);

        void onUnlockClick(LockableApp app);
    }
}
