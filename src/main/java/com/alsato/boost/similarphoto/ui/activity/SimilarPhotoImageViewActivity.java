/*
 * launch stores the group in DataCache under a fixed key and starts this page for a result with
 * the photo index to open at; onCreate reads the group back and finishes at once if there is none
 * or it is empty. The pager shows one ImageView per photo, and every page change calls showPhoto
 * to update the position text and the check box. A click on the box adds the current photo to or
 * removes it from the group's items. RESULT_OK is set during onCreate, so the caller gets it
 * however the page is left.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.R;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.bumptech.glide.Glide;
import com.welvelix.common.ui.activity.BaseActivity;
import com.welvelix.common.util.DataCache;

import java.io.File;

/**
 * Shows the photos of one group full size, one a page, with a box to mark each for deletion. The
 * marks go straight into the group, and the caller reloads its selection from it on return.
 */
public class SimilarPhotoImageViewActivity extends BaseActivity {
    /**
     * A fixed key, so a second launch replaces the group stored by the first.
     */
    private static final String KEY_PHOTO_GROUP = "similar_photo://photo_group";
    private static final String EXTRA_INDEX = "index";
    /**
     * Returned to the caller's onActivityResult, where it can tell this page's result apart.
     */
    public static final int REQUEST_CODE_VIEW_PHOTOS = 27;

    private PhotoGroup photoGroup;
    private ViewPager viewPager;
    private CheckBox checkBox;
    private TextView indexTextView;

    public static void launch(Activity activity, PhotoGroup photoGroup, int index) {
        // The group goes through DataCache rather than the intent extras, so it is never
        // serialized.
        DataCache.getInstance().put(KEY_PHOTO_GROUP, photoGroup);
        Intent intent = new Intent(activity, SimilarPhotoImageViewActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivityForResult(intent, REQUEST_CODE_VIEW_PHOTOS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoGroup = (PhotoGroup) DataCache.getInstance().get(KEY_PHOTO_GROUP);
        if (photoGroup == null || photoGroup.photos.isEmpty()) {
            // Returns before setContentView, so no views or listeners are set up.
            finish();
            return;
        }
        setContentView(R.layout.similarphoto_image_view);
        indexTextView = findViewById(R.id.similarphoto_index);
        checkBox = findViewById(R.id.similarphoto_photo_check);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the page shown at click time; viewPager is assigned below, before any
                // click can arrive.
                PhotoItem photo = photoGroup.photos.get(viewPager.getCurrentItem());
                if (checkBox.isChecked()) {
                    photoGroup.items.add(photo);
                } else {
                    photoGroup.items.remove(photo);
                }
            }
        });
        viewPager = findViewById(R.id.similarphoto_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoGroup.photos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                Glide.with(SimilarPhotoImageViewActivity.this).load(new File(photoGroup.photos.get(position).path)).into(imageView);
                // The page must be in the container before it is returned as the key.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhoto(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // No page change fires when the start index is already the current page, such as 0, so
        // showPhoto is also called directly.
        viewPager.setCurrentItem(index, false);
        showPhoto(index);
        setResult(RESULT_OK);
    }

    private void showPhoto(int position) {
        // Position 0 of a three-photo group passes 1 and 3 to the format string.
        indexTextView.setText(getString(R.string.photos_index, position + 1, photoGroup.photos.size()));
        // Set on each page change so the box matches the photo now shown.
        checkBox.setChecked(photoGroup.items.contains(photoGroup.photos.get(position)));
    }
}
