/*
 * Shows the notice list in a RecyclerView, loaded page by page from the server, with
 * pull-to-refresh at the top and pull-to-load at the bottom. mPage holds the next page to ask for:
 * onLoad sends it, and each successful response adds one to it. Page 1 replaces the whole list.
 * Every request gets a new mLoadId, and callbacks whose id is no longer current are ignored, so a
 * refresh can override a load still in flight. isLoading and hasMore gate scroll-triggered loads.
 * When this screen is the task root, swipe-back is locked and back opens MainActivity.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.doll.R;
import qsbk.app.doll.model.MessageItem;
import qsbk.app.doll.ui.a.MessageAdapter;

public class MessageActivity extends BaseActivity {

    /**
     * Shared with MessageAdapter, so changes must be followed by a notify call.
     */
    private ArrayList<MessageItem> mItems = new ArrayList<>();

    private boolean isLoading = false;
    private boolean hasMore = true;
    private int mPage = 1;
    /**
     * Increased by each onLoad; callbacks compare their own id to it to drop stale responses.
     */
    private int mLoadId = 0;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //作为任务根时禁止滑动返回
        if (isTaskRoot()) {
            mSlidrInterface.lock();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEmpty = (EmptyPlaceholderView) $(R.id.empty);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) $(R.id.refresher);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);

    }

    @Override
    protected void initData() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // A top pull reloads page 1 even while another load runs; the older request's
                // callbacks are then discarded by the id check.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    mPage = 1;
                    onLoad();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    // Unlike the scroll path, a bottom pull does not check hasMore. An empty page
                    // it fetches leads to the no-more-content toast.
                    if (!isLoading)
                        doLoadMore();
                }
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MessageAdapter(getActivity(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls trigger a load, and only when no load is running and the
                // last page was not empty.
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });
        AppSession.weakenRecyclerViewAnimations(mRecyclerView);
        forceRefresh();
    }

    /**
     * Returns early if the views are not bound yet. The posted task runs after the current UI work
     * and skips the reload if a load is already in progress.
     */
    protected void forceRefresh() {
        if (mSwipeRefreshLayout == null || mEmpty == null) {
            return;
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setEnabled(true);
        mEmpty.hide();
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoading) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mPage = 1;
                    onLoad();
                }
            }
        });
    }

    protected void doLoadMore() {
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        // Loads when the visible window reaches within 2 items of the end. Example: 10 visible
        // from position 8 of 20 items gives 18 >= 18, so it loads. Otherwise it just stops the
        // bottom spinner.
        if (visibleItemCount + firstVisibleItem >= totalItemCount - 2) {
            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onLoad() {
        // isLoading is cleared only in onFinished of the current request.
        isLoading = true;
        final int loadId = ++mLoadId;
        HttpRequester.getInstance().get("https://api.doll-service.example/v1/doll/notice/get_list_v1", new JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // mPage is read when the request builds its parameters, so the page sent is the
                // one current at that moment.
                params.put("page", "" + mPage);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (loadId != mLoadId) {
                    return;
                }
                // A fresh first page empties the old list before new items are added.
                if (mPage == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
                List<MessageItem> fortunes = AppSession.fromJson(response.optString("data"), new TypeToken<List<MessageItem>>() {
                });
                // A null or empty page ends paging; the toast only shows when the user pulled from
                // the bottom.
                hasMore = fortunes != null && fortunes.size() > 0;
                if (hasMore) {
                    mItems.addAll(fortunes);
                    mAdapter.notifyDataSetChanged();
                } else if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    ToastUtils.Short(R.string.no_more_content);
                }
                
                // With no items the placeholder shows the nothing-here text; otherwise the list is
                // shown.
                if(mItems == null || mItems.isEmpty()){
                    mEmpty.show();
                    mEmpty.setTextOnly(AppSession.getInstance().getAppContext().getString(R.string.nothing_here), AppSession.getInstance().getAppContext().getResources().getColor(R.color.color_9E6203));
                    
                }else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                // The page advances even when the response was empty.
                mPage++;
            }


            @Override
            public void onFinished() {
                // A stale request must not clear isLoading or the spinner, since they now belong
                // to the newer request.
                if (loadId != mLoadId) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onFailed(int statusCode, String desc) {
                if (loadId != mLoadId) {
                    return;
                }
                // With nothing loaded, an error view replaces the list and tapping it retries from
                // page 1; items already shown are kept on failure.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), statusCode, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            forceRefresh();
                        }
                    });
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
                // Stops scroll-triggered loads until a later response finds a non-empty page.
                hasMore = false;
            }
        }, "message_list");
    }


    @Override
    public void onBackPressed() {
        // After the normal back handling, MainActivity is brought up if this screen was the root
        // of its task, so back does not leave the app.
        super.onBackPressed();
        if (isTaskRoot()) {
            final Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }
}
