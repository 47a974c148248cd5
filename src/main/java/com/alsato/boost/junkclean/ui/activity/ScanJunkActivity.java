/*
 * Shows a junk scan driven by ScanJunkPresenter, which onCreate starts once the views are ready.
 * While it runs, showScanProgress shows the running total of bytes found and the category being
 * scanned. showScanResult loads the per-category lists into JunkCleanAdapter and records the total
 * with MemoryColorManager. It then either goes straight to CleanJunkActivity without cleaning,
 * when nothing was found, or reveals the clean button. Each checkbox change comes back through the
 * adapter's listener to relabel the button, and pressing the button passes the ticked files on and
 * closes this screen.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.R;
import com.alsato.boost.common.MemoryColorManager;
import com.alsato.boost.junkclean.model.JunkFile;
import com.alsato.boost.junkclean.model.SelectedJunkItems;
import com.alsato.boost.junkclean.ui.adapter.JunkCleanAdapter;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.welvelix.common.ui.activity.MvpActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.List;

/**
 * Scans the storage for junk, shows each category with its size and the total, and hands the
 * ticked categories to CleanJunkActivity. With nothing found it goes straight to the result.
 */
@PresenterBinding(ScanJunkPresenter.class)
public class ScanJunkActivity extends MvpActivity<ScanJunkContract.Presenter> implements ScanJunkContract.ScanJunkView {
    private TextView sizeTextView;
    private TextView statusTextView;
    private Button cleanButton;
    private final JunkCleanAdapter adapter = new JunkCleanAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junkclean_scan);
        ((TitleBar) findViewById(R.id.sa)).getConfigure().setTitle(TitleBar.TitleMode.View, R.string.zx)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();
        sizeTextView = findViewById(R.id.junk_total_size);
        statusTextView = findViewById(R.id.junk_scan_status);
        cleanButton = findViewById(R.id.junk_clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read at press time, so categories unticked in the list are left
                // out. Finishing here keeps the user from coming back to a scan whose files are
                // being cleaned.
                CleanJunkActivity.start(ScanJunkActivity.this, adapter.getSelectedJunkItems());
                finish();
            }
        });
        // The listener is attached before the scan can deliver rows, so even the first checkbox
        // change updates the button.
        adapter.selectionListener = new JunkCleanAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(long selectedSize) {
                showSelectedSize(selectedSize);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.junk_category_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts last because progress and result callbacks write to the text views, the button
        // and the adapter set up above.
        getPresenter().startScan();
    }

    @Override
    public void showScanProgress(int category, long foundSize) {
        sizeTextView.setText(SizeFormatter.formatSize(foundSize));
        // The category index picks its name from CATEGORY_NAMES, so the scanner's categories must
        // line up with that four-entry array.
        statusTextView.setText(getString(R.string.junk_scanning_category, getString(JunkCleanAdapter.CATEGORY_NAMES[category])));
    }

    @Override
    public void showScanResult(List<List<JunkFile>> junkFiles) {
        adapter.setJunkFiles(junkFiles);
        // Every category starts ticked, so this first selection holds all found files, and its
        // totalSize is the whole amount found.
        SelectedJunkItems items = adapter.getSelectedJunkItems();
        MemoryColorManager.getInstance(this).setJunkSize(2, items.totalSize);
        // With zero bytes found there is nothing to offer. The result screen is opened in its
        // no-cleaning mode, and this activity closes before the button is shown.
        if (items.totalSize == 0) {
            CleanJunkActivity.startWithoutCleaning(this);
            finish();
            return;
        }
        sizeTextView.setText(SizeFormatter.formatSize(items.totalSize));
        statusTextView.setText(R.string.junk_found);
        cleanButton.setVisibility(View.VISIBLE);
        showSelectedSize(items.totalSize);
    }

    private void showSelectedSize(long selectedSize) {
        // Unticking every category gives 0, which greys the button out while still labelling it
        // with the zero size.
        cleanButton.setEnabled(selectedSize > 0);
        cleanButton.setText(getString(R.string.junk_clean_size, SizeFormatter.formatSize(selectedSize)));
    }
}
