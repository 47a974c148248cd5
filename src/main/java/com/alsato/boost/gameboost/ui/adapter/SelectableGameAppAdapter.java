/*
 * Shows GameApp rows with a checkbox image, keeps the checked apps in a set, and supports drag
 * reordering through ItemTouchCallback's listener interface. A row tap only reports the adapter
 * and the position to listener2. The selection itself changes in hasItemChanged, which toggles
 * that app in selectedGameApps, and the next bind draws the checkbox from set membership.
 * onItemMoved keeps gameApps in step with dragged rows, and because selection is keyed by GameApp
 * rather than by position, it survives reordering.
 */
package com.alsato.boost.gameboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.common.ui.adapter.DeferredUpdateAdapter;
import com.alsato.boost.gameboost.model.GameApp;
import com.alsato.boost.notificationclean.ui.adapter.ItemTouchCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SelectableGameAppAdapter extends DeferredUpdateAdapter implements ItemTouchCallback.ItemTouchListener {

    private Activity activity;
    public List<GameApp> gameApps;
    /**
     * A HashSet, so membership relies on GameApp's equals and hashCode, the same hash that
     * getItemId uses.
     */
    public Set<GameApp> selectedGameApps;

    public OnItemToggleListener listener2;

    public SelectableGameAppAdapter(Activity activity) {
        this.activity = activity;
        selectedGameApps = new HashSet<>();
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return gameApps == null ? 0 : gameApps.size();
    }

    @Override
    public long getItemId(int position) {
        return gameApps.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ef, parent, false);
        return new SelectGameViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        GameApp gameApp = gameApps.get(position);

        SelectGameViewHolder viewHolder = (SelectGameViewHolder) holder;

        Glide.with(activity).load(gameApp).into(viewHolder.image);
        // The checkbox image follows set membership, not position, so it stays correct after rows
        // move.
        if (selectedGameApps.contains(gameApp)) {
            viewHolder.checkbox.setImageResource(R.drawable.dk);
        } else {
            viewHolder.checkbox.setImageResource(R.drawable.ej);
        }
        viewHolder.nameText.setText(gameApp.getAppName(activity));
    }

    @Override
    public boolean hasItemChanged(int position) {
        // Out-of-range positions, including -1, leave the selection untouched and return false.
        // Otherwise the app at that position flips between selected and unselected, and true is
        // returned.
        if (position < 0 || position >= getItemCount()) {
            return false;
        }

        GameApp gameApp = gameApps.get(position);
        if (selectedGameApps.contains(gameApp)) {
            selectedGameApps.remove(gameApp);
        } else {
            selectedGameApps.add(gameApp);
        }
        return true;
    }

    @Override
    public boolean hasDataChanged() {
        return false;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The gameApps list is reordered to match the moved views.
        GameApp moved = gameApps.remove(fromPosition);
        // gameApps must be a mutable list. For example, with [A, B, C], moving 0 to 2 removes A to
        // give [B, C], then inserts it at index 2 to give [B, C, A]; notifyItemMoved then animates
        // just that row.
        gameApps.add(toPosition, moved);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // Nothing
    }

    public interface OnItemToggleListener {
        void onItemToggle(SelectableGameAppAdapter adapter, int position);
    }

    final class SelectGameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView checkbox;
        TextView nameText;

        SelectGameViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.i2);
            checkbox = view.findViewById(R.id.h_);
            nameText = view.findViewById(R.id.w1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores a holder with no current position (-1) or a position past the end of the
            // list.
            if (position < 0 || position >= getItemCount()) {
                return;
            }

            if (listener2 != null) {
                GameApp gameApp = gameApps.get(position);
                // Passes this adapter and the position rather than the app; this handler itself
                // changes no selection state.
                listener2.onItemToggle(SelectableGameAppAdapter.this, position);
            }
        }
    }
}
