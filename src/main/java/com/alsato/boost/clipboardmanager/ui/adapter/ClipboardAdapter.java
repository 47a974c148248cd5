package com.alsato.boost.clipboardmanager.ui.adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.clipboardmanager.model.ClipContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the clipboard screen: the clip's text and when it was copied.
 */
public class ClipboardAdapter extends RecyclerView.Adapter<ClipboardAdapter.ClipViewHolder> {
    public interface Listener {
        void onClipClicked(ClipContent clip);
    }

    public List<ClipContent> clips = new ArrayList<>();
    private final Listener listener;

    public ClipboardAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.clipboard_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        final ClipContent clip = clips.get(position);
        holder.contentText.setText(clip.content);
        holder.timeText.setText(DateUtils.getRelativeTimeSpanString(clip.createTime));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClipClicked(clip);
            }
        });
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    static final class ClipViewHolder extends RecyclerView.ViewHolder {
        final TextView contentText;
        final TextView timeText;

        ClipViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.clipboard_manager_item_content);
            timeText = view.findViewById(R.id.clipboard_manager_item_time);
        }
    }
}
