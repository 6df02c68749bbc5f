/*
 * Shows a user's profile page: a two-column grid whose first row is a full-width header filled by
 * a profile request, followed by pages of that user's successful doll records. initView binds the
 * views. initData then reads the User extra, wires pull-down and pull-up refresh, scroll-driven
 * paging and the grid, and fires the profile request and a first page load. Paging state lives in
 * isLoading, hasMore and mPage, which onLoad's callbacks update. A page-1 success replaces the
 * list, later successes append to it, and every success advances mPage.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.model.DollRecord;
import qsbk.app.doll.ui.a.UserPageAdapter;

public class UserPageActivity extends BaseActivity {
    /**
     * Grid column count. The header row at position 0 spans all of them, and doLoadMore also uses
     * this value as its look-ahead margin.
     */
    private static int COLUMN_NUM = 2;
    private User mUser;
    private ArrayList<DollRecord> mItems = new ArrayList<>();
    private EmptyPlaceholderView mEmpty;
    private GridLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /**
     * Set when a list request starts and cleared only in onFinished, so scroll and pull-up
     * triggers are skipped while a request is in flight.
     */
    private boolean isLoading = false;
    /**
     * Turns false after an empty page or a failure, which stops scroll-driven loading until a
     * later successful response returns items.
     */
    private boolean hasMore = true;
    /**
     * Next page to request. It is reset to 1 for a full reload and incremented after each
     * successful response, including an empty one.
     */
    private int mPage = 1;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private View iv_record;
    private View bgMask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userpage;
    }

    @Override
    protected void initView() {
        setUp();
        iv_record = $(R.id.iv_record);
        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record list in the local web view. The button is made visible only on
                // the user's own page, in initData.
                DollUtils.toOpenLocalWeb(getActivity(), "https://catchapi.doll.example/v1/doll/web/recordList", "");
            }
        });
        mEmpty = (EmptyPlaceholderView) $(R.id.empty);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) $(R.id.refresher);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        bgMask = findViewById(R.id.bg_mask);
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // Without an intent or a serialized User the page has nothing to query, so it closes. The
        // requests below read mUser without a null check.
        if (data == null) {
            finish();
            return;
        }
        mUser = (User) data.getSerializableExtra("user");
        if (mUser == null) {
            finish();
            return;
        }

        if (mUser.isMe()) {
            iv_record.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // Pulling down reloads both the header data and the list from page 1. Pulling up
                // only asks doLoadMore, and only when no request is running; doLoadMore then
                // decides whether the end is close enough to load.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    getUserInfo();
                    mPage = 1;
                    onLoad();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM){
                    if (isLoading == false) {
                        doLoadMore();
                    }
                }
            }
        });

        mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUM);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header row and takes the full width; each record takes one
                // column.
                return position == 0 ? COLUMN_NUM : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new UserPageAdapter(getActivity(), mItems, mUser);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging by scroll stops while a request is running or after the last page came
                // back empty or failed.
                if (isLoading || !hasMore) {
                    return;
                }

                // Only downward scrolls (positive dy) can trigger paging.
                if (dy > 0) {
                    doLoadMore();
                }
            }
        });
        AppSession.weakenRecyclerViewAnimations(mRecyclerView);

        // The header request and the first list page run independently, so either may finish
        // first.
        getUserInfo();

        forceRefresh();
    }

    private void getUserInfo() {
        qsbk.app.core.net.HttpRequester.getInstance().get("https://catchapi.doll.example/v1/doll/user/pandect", new JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(mUser.getOriginId()));
                params.put("user_source", String.valueOf(mUser.getOrigin()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Missing fields fall back to the optString and optLong defaults (an empty string
                // or 0), so a missing nick_id selects the shorter mask margin.
                mUser.headurl = result.optString("avatar");
                mUser.name = result.optString("name");
                //获取顺利id 请在之后更改背景遮罩位置
                mUser.nick_id = result.optLong("nick_id");
                // The mask margin is changed in a queued runnable rather than inline. A nick_id
                // above 0 puts the mask 160 dp down, otherwise it goes 142 dp down.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bgMask.getLayoutParams();
                        layoutParams.topMargin = ScreenUtils.dp2Px(mUser.nick_id > 0 ? 160 : 142);
                        bgMask.setLayoutParams(layoutParams);
                    }
                });
                ( (UserPageAdapter) mAdapter).setCatchTime(result.optLong("total"));
                // total feeds the header's catch time and coin becomes the session balance.
                AppSession.getInstance().getUserInfoProvider().setBalance(result.optLong("coin"));
                // Only the header row is rebound, since these values are shown there.
                mAdapter.notifyItemChanged(0);
            }
        });
    }

    protected void forceRefresh() {
        if (mSwipeRefreshLayout != null && mEmpty != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mEmpty.hide();
            // The load is deferred to the refresh layout's message queue. The isLoading check
            // inside it skips the load if another one started in the meantime.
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
    }

    protected void doLoadMore() {
        // Adds the visible child count to the first visible position to estimate how far the user
        // has scrolled, and loads once that comes within COLUMN_NUM of the total. Example: 6
        // visible rows starting at position 10 give 16, and with 18 items 16 >= 16, so a page is
        // requested. Otherwise a pending pull-up spinner is stopped.
        int totalItemCount = mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition();
        if (totalItemCount >= mLayoutManager.getItemCount() - COLUMN_NUM) {
            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onLoad() {
        // Set before the request so that other triggers are ignored. onFinished clears it whether
        // the request succeeds or fails.
        isLoading = true;
        qsbk.app.core.net.HttpRequester.getInstance().get("https://catchapi.doll.example/v1/doll/user/successList", new JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // mPage is read when the request is sent, so it still holds the page being
                // fetched.
                params.put("page", "" + mPage);
                params.put("user_id", String.valueOf(mUser.getOriginId()));
                params.put("user_source", String.valueOf(mUser.getOrigin()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A page-1 response replaces the list, so the old rows are cleared first.
                if (mPage == 1) {
                    mItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
                List<DollRecord> items = AppSession.fromJson(result.optString("record_list"), new TypeToken<List<DollRecord>>(){});
                // A null or empty record list ends paging. The no-more toast appears only when the
                // user pulled up from the bottom.
                hasMore = items != null && items.size() > 0;

                if (hasMore) {
                    mItems.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }
                else if (mSwipeRefreshLayout.isRefreshing()
                        && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    ToastUtils.Short(R.string.no_more_content);
                }
                // The empty-state image and text depend on the whole accumulated list, not on this
                // page, so an empty later page keeps the existing rows visible.
                if (mItems == null || mItems.isEmpty()) {
                    findViewById(R.id.iv_doll_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_doll_empty).setVisibility(View.VISIBLE);
                } else {
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_doll_empty).setVisibility(View.GONE);
                    findViewById(R.id.tv_doll_empty).setVisibility(View.GONE);
                }
                mEmpty.hide();
                // Advanced even when the page was empty.
                mPage++;
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onFailed(int error, String message) {
                // With nothing loaded yet, the error placeholder replaces the list and tapping it
                // calls forceRefresh. With rows already shown, they stay visible and only paging
                // stops.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), error, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View view) {
                            forceRefresh();
                        }
                    });
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }

                // Stops scroll-driven paging after any failure.
                hasMore = false;
            }
        }, "doll_list");
    }
}
