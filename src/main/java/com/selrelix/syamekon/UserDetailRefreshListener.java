package com.selrelix.syamekon;

import android.os.AsyncTask;

import com.selrelix.syamekon.util.AppUtils;

import com.costum.android.widget.LoadMoreListView;

class UserDetailRefreshListener implements LoadMoreListView.OnLoadMoreListener {
    final UserDetailActivity activity;

    UserDetailRefreshListener(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Acts only while the static hasMoreTimeline flag is set.
        if (UserDetailActivity.hasMoreTimeline) {
            if (AppUtils.isNetworkAvailable(activity.getApplicationContext())) {
                // A running task is left alone. Otherwise a fresh UserTimelineTask is built, since an
                // AsyncTask instance runs only once.
                if (activity.timelineTask.getStatus() != AsyncTask.Status.RUNNING) {
                    activity.timelineTask = new UserTimelineTask(activity,
                            activity.friend.getId() + "", false);
                    activity.timelineTask.execute(new String[0]);
                }
            } else {
                AppUtils.showNetworkError(activity.getApplicationContext());
            }
        }

    }
}
