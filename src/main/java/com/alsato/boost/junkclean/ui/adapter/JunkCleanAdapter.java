/*
 * Turns the per-category file lists of a scan into list rows, one per non-empty category, each
 * showing its name, summed size and a checkbox. Each Category holds its file list and a checked
 * flag that starts true. getSelectedJunkItems walks the categories in order and collects the files
 * of the checked ones. A checkbox tap updates that flag and reports the new selected total through
 * selectionListener.
 */
package com.alsato.boost.junkclean.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The junk categories of a scan, each with its size and a box to leave it out of the clean.
 */
public class JunkCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index i of the scan result takes the name at index i here, so the outer list passed to
     * setJunkFiles must have at most four entries, in this order.
     */
    public static final int[] CATEGORY_NAMES = {R.string.junk_app_cache, R.string.junk_obsolete_apk,
            R.string.junk_residual_files, R.string.junk_temp_files};

    public interface SelectionListener {
        void onSelectionChanged(long selectedSize);
    }

    public static class Category {
        public final int nameResId;
        public final List<JunkFile> junkFiles;
        /**
         * Summed once when the category is made. For example, files of 2 MB and 3 MB give 5 MB,
         * shown on the row without walking the files again.
         */
        public long size;
        public boolean checked = true;

        Category(int nameResId, List<JunkFile> junkFiles) {
            this.nameResId = nameResId;
            this.junkFiles = junkFiles;
            for (JunkFile junkFile : junkFiles) {
                size += junkFile.size;
            }
        }
    }

    public SelectionListener selectionListener;
    public final List<Category> categories = new ArrayList<>();

    /**
     * junkFiles holds the files of each category, by category; empty categories are left out.
     */
    public void setJunkFiles(List<List<JunkFile>> junkFiles) {
        // Replaces any earlier result instead of appending to it.
        categories.clear();
        for (int i = 0; i < junkFiles.size(); i++) {
            // Skipping empty lists means a row's position can differ from its category index. Each
            // Category therefore keeps its own name id, looked up by index i while it is still
            // known.
            if (!junkFiles.get(i).isEmpty()) {
                categories.add(new Category(CATEGORY_NAMES[i], junkFiles.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    public SelectedJunkItems getSelectedJunkItems() {
        // Built afresh on every call from the current checked flags, so callers always get the
        // selection as it stands now.
        SelectedJunkItems items = new SelectedJunkItems();
        for (Category category : categories) {
            if (category.checked) {
                for (JunkFile junkFile : category.junkFiles) {
                    items.add(junkFile);
                }
            }
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Its views are
        // looked up again on each bind instead of being cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.junkclean_category_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Category category = categories.get(position);
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.junk_category_name)).setText(category.nameResId);
        ((TextView) view.findViewById(R.id.junk_category_size)).setText(SizeFormatter.formatSize(category.size));
        final CheckBox checkBox = view.findViewById(R.id.junk_category_check);
        // The tick is set from the model before the new listener is attached, so a recycled row
        // never keeps the previous category's state.
        checkBox.setChecked(category.checked);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its state is copied into
                // the model. The selected total is then recomputed from every file of every
                // checked category.
                category.checked = checkBox.isChecked();
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(getSelectedJunkItems().totalSize);
                }
            }
        });
    }
}
