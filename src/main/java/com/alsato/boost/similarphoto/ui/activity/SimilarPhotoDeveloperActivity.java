/*
 * Shows two clickable rows, one with the number of cached photo hashes and one with the number of
 * recycled photos. A click clears the hash cache or deletes every recycled photo, shows a toast
 * and builds the list again, so both counts refresh.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.core.PhotoRecycleBinStore;
import com.alsato.boost.similarphoto.core.SimilarPhotoCache;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.ui.thinklist.ClickableItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug page of similar photos: the photo hash cache and the recycle bin.
 */
public class SimilarPhotoDeveloperActivity extends BaseActivity {
    private static final int ITEM_ID_CLEAR_HASH_CACHE = 1;
    private static final int ITEM_ID_EMPTY_RECYCLE_BIN = 2;

    /**
     * Shared by both rows; it picks the action by item id.
     */
    private final ThinkListItem.ThinkItemClickListener itemClickListener = new ThinkListItem.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int position, int id) {
            if (id == ITEM_ID_CLEAR_HASH_CACHE) {
                SimilarPhotoCache.getInstance(SimilarPhotoDeveloperActivity.this).clear();
            } else if (id == ITEM_ID_EMPTY_RECYCLE_BIN) {
                // Long.MAX_VALUE as the cutoff makes every recycled photo old enough to delete.
                PhotoRecycleBinStore.getInstance(SimilarPhotoDeveloperActivity.this).deleteRecycledBefore(Long.MAX_VALUE);
            }
            // Shown after either action, with no check of the result.
            Toast.makeText(SimilarPhotoDeveloperActivity.this, "Cleared!", Toast.LENGTH_SHORT).show();
            // Builds a new adapter so the comments show the counts after the action.
            setupList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junkclean_developer);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, "Similar Photos")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();
        setupList();
    }

    private void setupList() {
        List<ThinkListItem> items = new ArrayList<>();
        ClickableItem hashItem = new ClickableItem(this, ITEM_ID_CLEAR_HASH_CACHE, "Clear Photo Hash Cache");
        // size() reads the cache file first if it has not been loaded yet.
        hashItem.setComment("Cached hashes: " + SimilarPhotoCache.getInstance(this).size());
        hashItem.setThinkItemClickListener(itemClickListener);
        items.add(hashItem);
        ClickableItem binItem = new ClickableItem(this, ITEM_ID_EMPTY_RECYCLE_BIN, "Empty Recycle Bin");
        binItem.setComment("Recycled photos: " + PhotoRecycleBinStore.getInstance(this).getRecycledPhotos().size());
        binItem.setThinkItemClickListener(itemClickListener);
        items.add(binItem);
        ((ThinkList) findViewById(R.id.sh)).setAdapter(new ThinkListAdapter(items));
    }
}
