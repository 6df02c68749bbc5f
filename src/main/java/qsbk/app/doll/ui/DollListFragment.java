/*
 * Shows a paged two-column grid of live-stream feeds, with an optional banner carousel as a
 * full-width header, and loads pages from the server on pull-down, pull-up and scroll. initView
 * wires the carousel and the refresh gestures. initData builds the grid from the views found
 * there, so it must run after initView, and then starts the first load through forceRefresh. Every
 * load goes through onLoad, which shares mPage, isLoading, hasMore and mLoadId with the scroll and
 * refresh listeners. A first-page answer replaces both the feed list and the banner list, while
 * later pages are filtered and appended; the banner adapter reads the same list object the
 * fragment fills.
 */
package qsbk.app.doll.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.model.Banner;
import qsbk.app.doll.ui.widget.SpaceItemDecoration;
import qsbk.app.doll.ui.widget.carousel.CarouselPagerAdapter;
import qsbk.app.doll.ui.widget.carousel.CarouselViewPager;
import qsbk.app.doll.ui.widget.carousel.DotView;

public class DollListFragment extends BaseFragment {

    /**
     * Feed items behind the grid; the grid adapter is given this same list object, so it is only
     * changed in place and never reassigned.
     */
    private ArrayList<CommonVideo> mItems =  new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private EmptyPlaceholderView mEmpty;

    /**
     * Guards against overlapping requests; set in onLoad and cleared only in the latest request's
     * onFinished, so every request path must reach onFinished.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back empty or a request fails; while false, scrolling no longer
     * starts load-more, though a pull-up gesture still can.
     */
    private boolean hasMore = true;
    /**
     * Page to request next: reset to 1 by a pull-down or forceRefresh, sent as the page parameter,
     * and increased after every successful answer, even an empty one.
     */
    private int mPage = 1;
    /**
     * Counts requests; an answer to any but the latest, such as a load-more overtaken by a
     * pull-down, is dropped.
     */
    private int mLoadId = 0;
    /**
     * Grid column count; also the span of the banner header and how many items from the end
     * load-more begins.
     */
    private static int COLUMN_NUM = 2;
    /**
     * Banner data, passed by reference to BannerPagerAdapter; cleared and refilled only when a
     * first-page answer arrives.
     */
    private ArrayList<Banner> mBanners = new ArrayList<>();

    //无限滚动VIewPager
    private CarouselViewPager mCarouselViewPager;
    private DotView mCarouselDotView;
    private PagerAdapter mCarouselAdapter;
    /**
     * Header holding the carousel and its dots, inflated once and handed to the grid adapter
     * whenever banners exist.
     */
    View mBannerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) findViewById(R.id.empty);

        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_container, null);
        mCarouselViewPager = (CarouselViewPager) mBannerView.findViewById(R.id.carousel_view_pager);
        mCarouselDotView = (DotView) mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setLeftMargin(ScreenUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(ScreenUtils.dp2Px(4));
        mCarouselDotView.setDotWide(ScreenUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mSwipeRefreshLayout);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions run past the banner count, so the dot is the position modulo the
                // count: with 3 banners, position 4 selects dot 1. The empty check avoids a
                // division by zero after a refresh clears the list.
                if (!mBanners.isEmpty()) {
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mCarouselAdapter = new BannerPagerAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // A pull-down restarts from page 1 even while a load is running; the new mLoadId
                // makes the earlier answer be ignored.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP){
                    mPage = 1;
                    onLoad();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    if(!isLoading){
                        doLoadMore();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Held as a LinearLayoutManager so doLoadMore can read visible positions, and cast back to
        // GridLayoutManager in addBanner for span lookups.
        mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUM);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new qsbk.app.doll.ui.a.DollListAdapter(getActivity(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 means scrolling toward the end of the list.
                if(!isLoading && hasMore && dy > 0){// 上拉
                    doLoadMore();
                }
            }
        });
        AppSession.weakenRecyclerViewAnimations(mRecyclerView);
        forceRefresh();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when the fragment comes back with nothing listed, such as after an empty or
        // failed first load.
        if(mItems != null && mItems.isEmpty()){
            forceRefresh();
        }
    }

    protected void forceRefresh(){
        if (mSwipeRefreshLayout != null && mEmpty != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mEmpty.hide();
            // The load runs on a later pass of the main thread's queue, and isLoading is checked
            // only then, so a request started in between is not doubled.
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

    /**
     * Loads only near the end of the grid: with 6 children shown, first visible position 10 and 18
     * items, 16 >= 18 - 2 holds and a request starts; with 20 items, 16 >= 18 fails.
     */
    protected void doLoadMore(){
        int visibleItemCount = mLayoutManager.getChildCount(); // 在屏幕中显示的item数量
        int totalItemCount = mLayoutManager.getItemCount(); // item总数量
        int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
        if(visibleItemCount + pastVisiblesItems >= totalItemCount -COLUMN_NUM){
            onLoad();
        }else{
            // Not near the end: only the pull-up indicator is cleared and no request is sent.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onLoad(){
        isLoading = true;
        // Each request takes a new id, and every callback compares it with mLoadId before touching
        // state.
        final int loadId = ++mLoadId;

        HttpRequester.getInstance().get("https://api.sample-host.example/v1/doll/live/stream/list", new JsonCallback(){
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The page is read when the parameters are built, so a reset to 1 before then
                // changes the page requested.
                params.put("page", "" + mPage);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (loadId != mLoadId) {
                    return;
                }
                // A first page replaces both items and banners; addBanner runs before the grid is
                // notified so that the header and span lookup match the new data.
                if (mPage == 1) {
                    mItems.clear();
                    mBanners.clear();
                    List<Banner> banners = AppSession.fromJson(response.optString("banners"), new TypeToken<List<Banner>>() {});
                    addBanner(banners);
                    mAdapter.notifyDataSetChanged();
                }

                List<CommonVideo> list = AppSession.fromJson(response.optString("feeds"), new TypeToken<List<CommonVideo>>(){});

                // An empty or missing feed list ends paging, and nothing is appended.
                hasMore = ((list != null && list.size() > 0) ? true : false);
                if (hasMore) {
                    User user = AccountManager.getInstance().getUser();
                        for (int i = 0; i < list.size(); i++) {
                            CommonVideo item = list.get(i);
                            // Own streams are dropped by matching both origin id and origin
                            // against the signed-in user; with no user signed in, nothing is
                            // dropped here.
                            if (user != null && item.author.getOriginId() == user.getOriginId() && item.author.getOrigin() == user.getOrigin()) {//去除自己
                                continue;
                            }
                            // hasFind stays true only when no kept item has the same author
                            // (origin id and origin), so each author appears once and the first
                            // stream seen wins. Kept items go into mItems at once, so repeats
                            // within one page are dropped too.
                            boolean hasFind = true;
                            for (int j = 0; j < mItems.size(); j++) {//去重
                                if (item.author.getOriginId() == mItems.get(j).author.getOriginId() && item.author.getOrigin() == mItems.get(j).author.getOrigin()) {
                                    hasFind = false;
                                    break;
                                }
                            }

                            if (hasFind) {
                                mItems.add(item);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                } else {
                    // The no-more toast shows only for a pull-up, not for an empty first page.
                    if (mSwipeRefreshLayout.isRefreshing() && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                        ToastUtils.Short(R.string.no_more_content);
                    }
                }
                // An empty result swaps the grid's area for a text-only placeholder.
                if (mItems != null && !mItems.isEmpty()) {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.show();
                    mEmpty.setTextOnly(AppSession.getInstance().getAppContext().getString(R.string.nothing_here),
                            AppSession.getInstance().getAppContext().getResources().getColor(R.color.color_9E6203));
                }
                // Counts up even when nothing was added, so the next request asks for the
                // following page.
                mPage++;
            }

            @Override
            public void onFinished() {
                if (loadId != mLoadId) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (loadId != mLoadId) {
                    return;
                }
                // With nothing listed, an error placeholder replaces the list, and tapping it runs
                // forceRefresh; otherwise the items already shown stay in place.
                if (mItems.isEmpty()) {
                    mEmpty.showError(getActivity(), errCode, new EmptyPlaceholderView.OnEmptyClickListener() {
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
                // Stops scroll-driven load-more until a later successful answer sets hasMore
                // again.
                hasMore = false;
            }
        }, "doll_list");
    }

    /**
     * Rebuilds the header for a first page. With banners, it makes grid position 0 span every
     * column, sizes the carousel, sets the dots and adds mBannerView as the header. With none, it
     * gives every position one column and passes a null header.
     */
    private void addBanner(List<Banner> banner) {
        if(banner != null && !banner.isEmpty()) {
            mBanners.addAll(banner);
            ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? COLUMN_NUM : 1;
                }
            });
            // The carousel height follows the first banner's ratio of screen width: on a 1080 px
            // wide screen, a ratio of 0.4 gives 432 px.
            mCarouselViewPager.getLayoutParams().height =(int) (ScreenUtils.getScreenWidth() * banner.get(0).ratio);
            mCarouselDotView.setDotCount(banner.size());
            // A single banner needs no dot indicator.
            mCarouselDotView.setVisibility(banner.size() == 1? View.GONE: View.VISIBLE);
            mCarouselAdapter.notifyDataSetChanged();
            // Starting at the position equal to the banner count maps to dot 0 through the modulo
            // in onPageSelected, which is the first banner.
            mCarouselViewPager.setCurrentItem(mBanners.size());
            ((qsbk.app.doll.ui.a.DollListAdapter)mAdapter).addHeader(mBannerView);
        }else {
            ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            ((qsbk.app.doll.ui.a.DollListAdapter)mAdapter).addHeader(null);
        }
    }

    /**
     * Feeds the carousel from the fragment's banner list; getRealDataCount and instantiateRealItem
     * work on real banner indexes, from 0 to count - 1.
     */
    private class BannerPagerAdapter extends CarouselPagerAdapter<CarouselViewPager>{

        private ArrayList<Banner> mBanners;

        public BannerPagerAdapter(CarouselViewPager carouselViewPager, ArrayList<Banner> banners) {
            super(carouselViewPager);
            mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            // A null list counts as no banners.
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            // Each page inflates a banner view, loads its picture, and adds itself to the
            // container at full size.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_view, null);
            qsbk.app.doll.DollUtils.loadImage((SimpleDraweeView)view.findViewById(R.id.image), mBanners.get(position).pic_url);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list may have been cleared or refilled since this page was built, so the
                    // captured index is checked before use.
                    if (position < mBanners.size()) {
                        final Banner banner = mBanners.get(position);
                        // The redirect type is matched without regard to case; a type other than
                        // web, live, user or invite_code does nothing on tap.
                        if("web".equalsIgnoreCase(banner.redirect_type)) {//跳转到web
                            redirectToWebPage(banner);
                        }else if("live".equalsIgnoreCase(banner.redirect_type)) {//跳转到直播间
                            HttpRequester.getInstance().get("https://api.sample-host.example/v1/live/stream/detail", new JsonCallback() {
                                @Override
                                public Map<String, String> getParams() {
                                    Map<String, String> map = new HashMap<>();
                                    // The live check asks for the stream of the creator named by
                                    // the banner's redirect id and source.
                                    map.put("creator_id", Long.toString(banner.redirect_id));
                                    map.put("creator_source", Long.toString(banner.redirect_source));
                                    return map;
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    if (response.optInt("status") == 0) { // 未开播跳转到个人资料页
                                        redirectToUserPage(banner);
                                    } else { // 直播中直接去直播间
                                        redirectToLiveRoom(banner);
                                    }
                                }

                                @Override
                                public void onFailed(int errCode, String errMsg) {
                                    // If the live check fails, the tap falls back to the user
                                    // page.
                                    redirectToUserPage(banner);
                                }
                            }, "get_live", true);
                        }else if("user".equalsIgnoreCase(banner.redirect_type)) {
                            redirectToUserPage(banner);
                        }else if("invite_code".equalsIgnoreCase(banner.redirect_type)) {
                            Intent intent = new Intent(getActivity(), SettingInviteRewardActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            return view;
        }

        private void redirectToWebPage(Banner banner) {
            qsbk.app.doll.DollUtils.toOpenLocalWeb(getActivity(), banner.redirect_info, "");
        }

        private void redirectToLiveRoom(Banner banner) {
            AppSession.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
        }

        /**
         * Opens a profile from the banner alone, by building a User with the redirect source, the
         * redirect id and the platform id.
         */
        private void redirectToUserPage(Banner banner) {
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            qsbk.app.doll.DollUtils.toUserPage(getActivity(), user);
        }
    }

}
