/*
 * Binds each task to an item_task row that shows the task's name. Tapping a row opens the task's
 * link in WebViewActivity, titled with the task name. A task whose link is null or empty does
 * nothing when tapped. OnCreateViewHolder returns the same holder type for every view type.
 */
package com.common.app.ui.wo.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.network.response.Task;
import com.mobi.ensugar.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class TaskAdapter extends RecyclerArrayAdapter<Task> {
    public TaskAdapter(Context context) {
        super(context);
    }

    private class TaskViewHolder extends BaseViewHolder<Task> {
        private TextView nameText;

        TaskViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_task);
            nameText = (TextView) $(R.id.tv_task_name);
        }

        @Override
        public void setData(final Task item) {
            super.setData(item);
            nameText.setText(item.name);

            // The listener is set again on every bind so that a recycled row opens the link of the
            // item it now shows, not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TextUtils.isEmpty is true for both null and "", so neither kind of link
                    // starts a screen.
                    if (!TextUtils.isEmpty(item.link)) {
                        ActivityNavigator.startActivity(getContext(), WebViewActivity
                                .createIntent(getContext(), new WebViewActivity.WebData(item.name, item.link)));
                    }
                }
            });
        }
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(parent);
    }
}
