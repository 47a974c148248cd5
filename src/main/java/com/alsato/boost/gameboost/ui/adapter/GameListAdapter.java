/*
 * Lays out a game list with a header at position 0, then one row per game, then either an
 * empty-list hint or an expand/collapse footer. The view types are 1 for the header, 2 for a game,
 * 8 for the empty hint and 4 for the footer. getItemCount and getItemViewType must agree on these
 * positions, and binding subtracts one from the position to skip the header. The owner sets
 * gameApps, limitedGameApps, hasFooter and expanded directly; expanded switches which list the
 * rows come from, and the footer's click toggles it. Header, game and footer clicks are reported
 * to a ListActionListener.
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
import com.alsato.boost.gameboost.model.GameApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表 Adapter，带头部、空列表提示及展开收起按钮。
 */
public final class GameListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    public List<GameApp> gameApps;
    public List<GameApp> limitedGameApps;
    /**
     * When true and the list is not empty, one extra last position holds the expand/collapse
     * footer.
     */
    public boolean hasFooter;
    /**
     * When true, rows and the count are taken from limitedGameApps instead of gameApps; the
     * footer's click flips it.
     */
    public boolean expanded;

    public ListActionListener listener;

    public GameListAdapter(Activity activity) {
        this.activity = activity;
        this.limitedGameApps = new ArrayList<>(6);
        setHasStableIds(false);
    }

    public int getDataCount() {
        return gameApps == null ? 0 : gameApps.size();
    }

    private boolean isDataEmpty() {
        return gameApps == null || gameApps.isEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 1: 头部, 8: 空列表提示, 2: 游戏条目, 其余: 展开收起按钮
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hu, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 8) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hp, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ei, parent, false);
            return new GameAppItemViewHolder(view);
        } else {
            // Any type other than 1, 8 or 2 gets the footer layout; getItemViewType yields only 4
            // here.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ht, parent, false);
            return new ExpandViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            GameApp gameApp;
            // Position 1 maps to index 0 because of the header, so position 3 binds the third
            // game.
            if (expanded) {
                gameApp = limitedGameApps.get(position - 1);
            } else {
                gameApp = gameApps.get(position - 1);
            }

            GameAppItemViewHolder viewHolder = (GameAppItemViewHolder) holder;

            Glide.with(activity).load(gameApp).into(viewHolder.image);
            viewHolder.name.setText(gameApp.getAppName(activity));
            if (gameApp.isRunning) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or
                // not the game is running.
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            }
        } else if (viewType == 4) {
            ExpandViewHolder viewHolder = (ExpandViewHolder) holder;

            // The footer's text and icon follow the current expanded flag. The header and
            // empty-hint rows need no binding.
            viewHolder.text.setText(expanded ? R.string.hk : R.string.gx);
            viewHolder.icon.setImageResource(expanded ? R.drawable.g7 : R.drawable.em);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else if (!isDataEmpty() && position < getItemCount() - (hasFooter ? 1 : 0)) {
            return 2;
        } else if (isDataEmpty() && position == 1) {
            return 8;
        } else {
            return 4;
        }
    }

    @Override
    public int getItemCount() {
        if (isDataEmpty()) {
            // Empty list for now, will show a "Add Game" hint view
            return 2;
        }

        // The footer slot is counted only for a non-empty list; without a footer, the count is the
        // games plus the header.
        if (hasFooter) {
            int itemCount;
            // If has footer, +2 for header and footer
            if (expanded) {
                // Counting from limitedGameApps while expanded keeps the count in step with the
                // list onBindViewHolder reads.
                itemCount = limitedGameApps.size() + 2;
            } else {
                itemCount = gameApps.size() + 2;
            }
            return itemCount;
        } else {
            return gameApps.size() + 1;
        }
    }

    public interface ListActionListener {

        void onGameAppLongClick();

        void onGameAppClick(GameApp gameApp);

        void onAddGameClick();
    }

    /**
     * 游戏图标
     */
    final class GameAppItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        TextView name;
        ImageView statusIcon;

        GameAppItemViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.gw);
            name = view.findViewById(R.id.v9);
            statusIcon = view.findViewById(R.id.io);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition() - 1; // remove for header
            // A holder with no position gives -1, which becomes -2 after the offset and is
            // rejected by the check.
            if (listener != null && position >= 0) {
                listener.onGameAppClick(gameApps.get(position));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition() - 1; // remove for header
            if (listener != null && position >= 0) {
                gameApps.get(position);
                listener.onGameAppLongClick();
            }
            // Returning true consumes the long press so the ordinary click does not also fire. The
            // listener is told only that a long press happened, not which game.
            return true;
        }
    }

    /**
     * 展开收起按钮
     */
    final class ExpandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;
        ImageView icon;

        ExpandViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.v4);
            icon = view.findViewById(R.id.gy);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Acts only when this holder is the last item and a listener is attached. The whole
            // list is refreshed because toggling expanded changes both the item count and the row
            // source.
            if (getAdapterPosition() == getItemCount() - 1) {
                if (listener != null) {
                    expanded = !expanded;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 头部标题
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView moreText;

        HeaderViewHolder(View view) {
            super(view);
            moreText = view.findViewById(R.id.td);
            moreText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the header at position 0 reports the add-game action.
            if (getAdapterPosition() == 0) {
                if (listener != null) {
                    listener.onAddGameClick();
                }
            }
        }
    }

    /**
     * 游戏列表为空时的提示卡片
     */
    final class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }
    }
}
