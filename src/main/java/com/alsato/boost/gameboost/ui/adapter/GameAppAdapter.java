/*
 * Binds a list of GameApp entries, each row showing the app icon through Glide and the app's name,
 * and forwards taps on a row's action button to an OnGameAppClickListener. The owner assigns
 * gameApps and listener directly and calls the notify methods itself; a null list shows no rows.
 */
package com.alsato.boost.gameboost.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsato.boost.R;
import com.alsato.boost.gameboost.model.GameApp;

import java.util.List;

/**
 * 游戏列表成员 Adapter，用于选择游戏界面上。
 */
public final class GameAppAdapter extends RecyclerView.Adapter {

    private Activity activity;
    public List<GameApp> gameApps;

    public OnGameAppClickListener listener;

    public GameAppAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids come from getItemId, which uses each GameApp's hashCode, so an app's hash
        // must not change while it is shown.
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
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f3, parent, false);
        return new GameAppViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameApp gameApp = gameApps.get(position);

        GameAppViewHolder viewHolder = (GameAppViewHolder) holder;

        // The GameApp itself is passed to Glide as the model for the icon.
        Glide.with(activity).load(gameApp).into(viewHolder.image);
        viewHolder.name.setText(gameApp.getAppName(activity));
    }

    public interface OnGameAppClickListener {

        void onGameAppClick(GameApp gameApp);
    }

    final class GameAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView name;
        Button actionButton;

        GameAppViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.ii);
            name = view.findViewById(R.id.vk);
            actionButton = view.findViewById(R.id.ar);
            // Only the action button reports clicks, not the whole row.
            actionButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns -1 while the holder has no current position, and the list
            // may have shrunk since binding, so out-of-range positions are ignored.
            if (position < 0 || position >= gameApps.size()) {
                return;
            }

            if (listener != null) {
                listener.onGameAppClick(gameApps.get(position));
            }
        }
    }
}
