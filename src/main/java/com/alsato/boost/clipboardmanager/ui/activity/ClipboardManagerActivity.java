package com.alsato.boost.clipboardmanager.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.R;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBatch;
import com.alsato.boost.clipboardmanager.ui.adapter.ClipboardAdapter;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardManagerContract;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;

/**
 * Lists the recorded clips, newest first. Tapping a clip edits or deletes it; the bottom button
 * clears them all.
 */
@PresenterBinding(value = ClipboardManagerPresenter.class)
public class ClipboardManagerActivity extends FinishOnStopActivity<ClipboardManagerContract.Presenter>
        implements ClipboardManagerContract.ClipboardView {

    private ClipboardAdapter adapter;

    private final ClipboardAdapter.Listener clipListener = new ClipboardAdapter.Listener() {
        @Override
        public void onClipClicked(final ClipContent clip) {
            final EditText editText = new EditText(ClipboardManagerActivity.this);
            editText.setText(clip.content);
            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(ClipboardManagerActivity.this)
                    .setTitle(R.string.clipboard_manager_edit);
            builder.customView = editText;
            builder.setPositiveButton(R.string.clipboard_manager_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newContent = editText.getText().toString();
                    getPresenter().editClip(clip, newContent);
                    clip.content = newContent;
                    adapter.notifyDataSetChanged();
                }
            }).setNegativeButton(R.string.clipboard_manager_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPresenter().deleteClip(clip);
                    adapter.clips.remove(clip);
                    adapter.notifyDataSetChanged();
                }
            }).create().show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clipboard_manager);

        TitleBar titleBar = findViewById(R.id.clipboard_manager_title);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.zf)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        ThinkRecyclerView recyclerView = findViewById(R.id.clipboard_manager_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipboardAdapter(clipListener);
        recyclerView.setEmptyView(findViewById(R.id.clipboard_manager_empty));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.clipboard_manager_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().clearAllClips();
            }
        });

        getPresenter().markAllViewed();
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClipsCleared() {
        adapter.clips = new ArrayList<>();
        adapter.notifyDataSetChanged();
        // The reload asked for before the clear may have read the old rows.
        getPresenter().reloadClips();
    }

    @Override
    public void showClips(ClipContentBatch batch) {
        adapter.clips = new ArrayList<>(batch.clips);
        adapter.notifyDataSetChanged();
    }
}
