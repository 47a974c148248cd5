/*
 * The presenter loads the recycled photos and hands them to showPhotos, which replaces the list,
 * clears the selection and refreshes the rows. Each row shows the photo from its bin file with its
 * original file name and size, and its check box adds it to or removes it from selectedPhotos. The
 * restore and delete buttons are enabled only while something is selected, and pass a copy of the
 * selection to the presenter. Outcomes come back as toasts through onPhotosRestored and
 * onPhotosDeleted; the list itself changes only through showPhotos.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore.RecycledPhoto;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.bumptech.glide.Glide;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photos that the similar photo clean moved into the recycle bin; the chosen ones can be put
 * back where they were or deleted for good.
 */
@PresenterBinding(PhotoRecycleBinPresenter.class)
public class PhotoRecycleBinActivity extends MvpActivity<PhotoRecycleBinContract.Presenter>
        implements PhotoRecycleBinContract.View {

    /**
     * Backs the adapter in the order the presenter gave.
     */
    private final List<RecycledPhoto> photos = new ArrayList<>();
    /**
     * Rows the user has checked; emptied whenever a new list arrives.
     */
    private final Set<RecycledPhoto> selectedPhotos = new HashSet<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private View emptyView;
    private Button restoreButton;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.similarphoto_recycle_bin);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.t7)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();
        emptyView = findViewById(R.id.similarphoto_empty);
        restoreButton = findViewById(R.id.similarphoto_restore);
        deleteButton = findViewById(R.id.similarphoto_delete);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy gives the presenter a list that later check clicks do not change.
                getPresenter().restorePhotos(new ArrayList<>(selectedPhotos));
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().deletePhotos(new ArrayList<>(selectedPhotos));
            }
        });
        RecyclerView recyclerView = findViewById(R.id.similarphoto_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Anonymous subclass since ViewHolder is abstract; child views are looked up on
                // each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.similarphoto_recycle_bin_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final RecycledPhoto photo = photos.get(position);
                View view = holder.itemView;
                // Loads the copy inside the bin, not the original path, which no longer holds the
                // photo.
                Glide.with(PhotoRecycleBinActivity.this).load(photo.getBinFile(PhotoRecycleBinActivity.this))
                        .into((ImageView) view.findViewById(R.id.similarphoto_photo));
                ((TextView) view.findViewById(R.id.similarphoto_name)).setText(new File(photo.originalPath).getName()
                        + "\n" + SizeFormatter.formatSize(photo.size));
                final CheckBox checkBox = view.findViewById(R.id.similarphoto_photo_check);
                // Rows are recycled, so the check state and the listener are set again on every
                // bind for the photo now shown.
                checkBox.setChecked(selectedPhotos.contains(photo));
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The box has already toggled when the click listener runs, so isChecked
                        // is the new state.
                        if (checkBox.isChecked()) {
                            selectedPhotos.add(photo);
                        } else {
                            selectedPhotos.remove(photo);
                        }
                        updateButtons();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Nothing is selected yet, so both buttons start disabled.
        updateButtons();
        // Asked last, once the adapter and buttons exist for showPhotos to update.
        getPresenter().loadPhotos();
    }

    private void updateButtons() {
        restoreButton.setEnabled(!selectedPhotos.isEmpty());
        deleteButton.setEnabled(!selectedPhotos.isEmpty());
    }

    @Override
    public void showPhotos(List<RecycledPhoto> recycledPhotos) {
        photos.clear();
        photos.addAll(recycledPhotos);
        selectedPhotos.clear();
        adapter.notifyDataSetChanged();
        // The empty view shows only when the bin has no photos.
        emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    @Override
    public void onPhotosRestored(int count) {
        Toast.makeText(this, getString(R.string.photos_restored, count), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPhotosDeleted(int count) {
        Toast.makeText(this, getString(R.string.photos_deleted, count), Toast.LENGTH_SHORT).show();
    }
}
