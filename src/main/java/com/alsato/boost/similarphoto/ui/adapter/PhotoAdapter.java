/*
 * Flattens the groups into rows: rows maps each adapter position to a group index and a photo
 * index, with the header always at position 0, and the view type and binding both read it.
 * buildRows rebuilds it, but setGroups, setTotalSize and selectAll do not notify the RecyclerView,
 * so the caller has to. Selection lives in each group's items set; selectedCount and selectedSize
 * are running totals changed by each check click and recounted by reloadSelection, and every
 * change reaches the listener through refreshSelectionState. The header shows the scan percent
 * while scanning and progress both say so, and the total size otherwise.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.bumptech.glide.Glide;
import com.welvelix.common.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The similar photo groups in a grid: a header with the scan progress or the total size, then for
 * each group a title row with its clean button, followed by its photos with their check boxes.
 */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_PHOTO = 2;

    public interface PhotoItemListener {
        void onImageClick(int index, PhotoGroup photoGroup);

        void onCleanGroupClick(int groupPosition, PhotoGroup photoGroup);

        void onSelectionChanged(int count, long size);
    }

    /**
     * Read only by the header row.
     */
    public class Progress {
        public boolean inProgress;
        public int percent;
    }

    private final Activity activity;
    /**
     * May be null; every call through it checks first.
     */
    public PhotoItemListener listener;
    public int selectedCount;
    public long selectedSize;
    /**
     * Set by the caller when a scan starts; setTotalSize clears it.
     */
    public boolean scanning;
    private List<PhotoGroup> groups = new ArrayList<>();
    /**
     * One entry a row: {group index, photo index}; -1 for the header and the group rows.
     */
    private final List<int[]> rows = new ArrayList<>();
    private long totalSize;
    private Progress progress;

    public PhotoAdapter(Activity activity) {
        this.activity = activity;
        // With no groups there is just the header row, so the count is 1.
        buildRows();
    }

    public void setGroups(List<PhotoGroup> groups) {
        // Null becomes an empty list; any other list is kept as passed, not copied.
        this.groups = groups == null ? new ArrayList<PhotoGroup>() : groups;
        buildRows();
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        scanning = false;
    }

    public void updateProgress(Progress progress) {
        this.progress = progress;
        // Rebinds only the header row at position 0.
        notifyItemChanged(0);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public Object getGroup(int position) {
        // Takes a group index, not an adapter position.
        return groups.get(position);
    }

    public boolean isGroupHeader(int position) {
        // True for the header row as well as the group rows, since both have -1 as photo index.
        return rows.get(position)[1] < 0;
    }

    public void selectAll() {
        for (PhotoGroup group : groups) {
            // items is a set, so photos already selected are not added twice.
            group.items.addAll(group.photos);
        }
        reloadSelection();
    }

    public Set<PhotoItem> getSelectedItems() {
        // PhotoItem equality is by path, so a file in two groups is counted once.
        Set<PhotoItem> selected = new HashSet<>();
        for (PhotoGroup group : groups) {
            selected.addAll(group.items);
        }
        return selected;
    }

    /**
     * Counts the selection of the groups again, e.g. after the viewer changed it.
     */
    public void reloadSelection() {
        selectedCount = 0;
        selectedSize = 0;
        // Two photos of 2 MB and 3 MB give a count of 2 and a size of 5 MB.
        for (PhotoItem photo : getSelectedItems()) {
            selectedCount++;
            selectedSize += photo.size;
        }
        refreshSelectionState();
    }

    public void refreshSelectionState() {
        if (listener != null) {
            listener.onSelectionChanged(selectedCount, selectedSize);
        }
    }

    private void buildRows() {
        rows.clear();
        // Groups of 2 and 3 photos give 8 rows: header, {0,-1}, {0,0}, {0,1}, {1,-1}, {1,0},
        // {1,1}, {1,2}.
        rows.add(new int[]{-1, -1});
        for (int g = 0; g < groups.size(); g++) {
            rows.add(new int[]{g, -1});
            for (int p = 0; p < groups.get(g).photos.size(); p++) {
                rows.add(new int[]{g, p});
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows.get(position);
        // A negative group index marks the header, and a negative photo index marks a group title.
        return row[0] < 0 ? TYPE_HEADER : row[1] < 0 ? TYPE_GROUP : TYPE_PHOTO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The layout is chosen by the view type.
        int layout = viewType == TYPE_HEADER ? R.layout.similarphoto_header_item
                : viewType == TYPE_GROUP ? R.layout.similarphoto_group_item : R.layout.similarphoto_photo_item;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        View view = holder.itemView;
        if (row[0] < 0) {
            TextView textView = view.findViewById(R.id.similarphoto_header_text);
            if (scanning && progress != null && progress.inProgress) {
                textView.setText(activity.getString(R.string.photos_scanning_percent, progress.percent));
            } else {
                textView.setText(activity.getString(R.string.photos_total_size, SizeFormatter.formatSize(totalSize)));
            }
            return;
        }
        // Final so the click listeners capture this row's group.
        final int groupPosition = row[0];
        final PhotoGroup group = groups.get(groupPosition);
        if (row[1] < 0) {
            ((TextView) view.findViewById(R.id.similarphoto_group_title)).setText(activity.getString(R.string.hh, group.photos.size()));
            view.findViewById(R.id.similarphoto_group_clean).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCleanGroupClick(groupPosition, group);
                    }
                }
            });
            return;
        }
        // The photo's index inside its group, not the adapter position, is passed on click.
        final int index = row[1];
        final PhotoItem photo = group.photos.get(index);
        ImageView imageView = view.findViewById(R.id.similarphoto_photo);
        Glide.with(activity).load(new File(photo.path)).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(index, group);
                }
            }
        });
        final CheckBox checkBox = view.findViewById(R.id.similarphoto_photo_check);
        // Rows are recycled, so the check state is set from the group on every bind.
        checkBox.setChecked(group.items.contains(photo));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adjusts the running totals by this one photo instead of recounting every group.
                if (checkBox.isChecked()) {
                    group.items.add(photo);
                    selectedCount++;
                    selectedSize += photo.size;
                } else {
                    group.items.remove(photo);
                    selectedCount--;
                    selectedSize -= photo.size;
                }
                refreshSelectionState();
            }
        });
    }
}
