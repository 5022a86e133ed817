package com.selrelix.syamekon.register;

import android.os.AsyncTask;

import com.selrelix.syamekon.util.AppUtils;

class PullRefreshListener implements com.costum.android.widget.LoadMoreListView.OnLoadMoreListener {
	
	/** The owner. */
	final MyProfileFragment owner;
	
	/**
	 * Instantiates a new pull refresh listener.
	 *
	 * @param myProfileFragment the my profile fragment
	 */
	PullRefreshListener(MyProfileFragment myProfileFragment) {
		this.owner = myProfileFragment;
	}

	/* (non-Javadoc)
	 * @see com.costum.android.widget.LoadMoreListView.OnLoadMoreListener#onLoadMore()
	 */
	@Override
    public void onLoadMore() {
        // Does nothing unless hasMoreTimeline is set; that static flag is shared by every
        // MyProfileFragment.
        if (MyProfileFragment.hasMoreTimeline) {
        	if (AppUtils.isNetworkAvailable(owner.getActivity())) {
        		
        		// An AsyncTask runs only once, so a new task replaces the old one, and none starts
        		// while one runs. timelineTask must not be null.
        		if(owner.timelineTask.getStatus() != AsyncTask.Status.RUNNING){
        			
        			owner.timelineTask = new FriendSearchTask(owner, Integer.toString(owner.user.getId()),false);
        			owner.timelineTask.execute(new String[0]);
        		}         	
        		
        	} else {
        		AppUtils.showNetworkError(owner.getActivity());
        	}
        }
    }
}
