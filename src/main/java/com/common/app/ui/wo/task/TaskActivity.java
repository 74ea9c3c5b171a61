/*
 * Shows the user's task list, fetched from the API, with pull-to-refresh. onCreate sets the shared
 * list layout, builds the toolbar and list helper and the adapter, then calls loadTasks once. A
 * swipe gesture calls loadTasks again. Each load runs the request on the io scheduler and handles
 * the result on the main thread. A success replaces the whole list, a failure shows the list's
 * error state, and the refresh indicator is cleared when the call finishes. There is no paging:
 * every load fetches the full list again.
 */
package com.common.app.ui.wo.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Task;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class TaskActivity extends BaseActivity {
    private TaskView view;
    private TaskAdapter adapter;

    /**
     * Owns the toolbar title and the list view. onCreate builds it only after setContentView,
     * because the constructor looks up easyRecyclerView by id in the inflated layout.
     */
    private class TaskView extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        TaskView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.my_task)));

            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    private void loadTasks() {
        // The callbacks below touch the adapter and views, which is why results are moved back to
        // the main thread with observeOn.
        ApiClient.getInstance().getApiService().getTasks()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Task>>() {
                    @Override
                    public void onError(int code, String message, ListInfo<Task> data) {
                        super.onError(code, message, data);
                        view.recyclerView.showError();
                    }

                    @Override
                    public void onSuccess(ListInfo<Task> data) {
                        // Clearing first makes a refresh replace the rows instead of appending to
                        // them, so the list always holds exactly the latest response.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the spinner that a swipe refresh started.
                        view.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        view = new TaskView(this);
        adapter = new TaskAdapter(this);

        view.recyclerView.setAdapterWithProgress(adapter);
        view.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTasks();
            }
        });
        // The first load happens here, and the refresh listener reuses the same method.
        loadTasks();
    }
}
