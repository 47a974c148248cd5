/*
 * Base card for task-result items that holds the bound data item. Subclasses read it through
 * getData() inside bind() and unbind(), so setData() must come before bind(). setData() also makes
 * the whole card clickable with a foreground drawable when the item has a cardClickListener, and
 * removes all three when it has none.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alsato.boost.R;
import com.alsato.boost.common.taskresult.model.ResultItem;

public abstract class TaskResultItemView<T extends ResultItem> extends CardView {
    private T data;

    public TaskResultItemView(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
        // Click feedback and handling are installed only when the item carries a cardClickListener.
        if (this.data != null && this.data.cardClickListener != null) {
            setClickable(true);
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ae));
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read again at click time because setData() may have replaced it
                    // since the listener was installed; the card itself is passed to the handler.
                    if (TaskResultItemView.this.data != null && TaskResultItemView.this.data.cardClickListener != null) {
                        TaskResultItemView.this.data.cardClickListener.onItemClick(TaskResultItemView.this);
                    }
                }
            });
        } else {
            // Clearing the listener, clickability and foreground stops a reused card from keeping
            // click behaviour from a previous item.
            setOnClickListener(null);
            setClickable(false);
            setForeground(null);
        }
    }

    public T getData() {
        return data;
    }

    public abstract void bind();

    public abstract void unbind();
}
