/*
 * Shows a top-anchored dialog that fetches catch records from a remote endpoint and lists them
 * vertically. initData relies on the views found in initView, so it must run after it. Request
 * parameters come from the host activity's live user. A successful response replaces the rows and
 * refreshes the adapter. A failure shows a retryable error only while nothing has been loaded yet.
 */
package qsbk.app.live.widget;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.doll.R;
import qsbk.app.live.adapter.DollHistoryAdapter;
import qsbk.app.live.model.DollCatchRecord;
import qsbk.app.live.ui.LiveBaseActivity;

public class DollHistoryDialog extends BaseDialog {

    private EmptyPlaceholderView mEmpty;

    private RecyclerView mRecyclerView;
    /**
     * The adapter receives this same list instance, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old rows.
     */
    private ArrayList<DollCatchRecord> mDatas = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private LiveBaseActivity mLiveBaseActivity;

    public DollHistoryDialog(LiveBaseActivity context) {
        super(context);
        this.mLiveBaseActivity = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_doll_history_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected void initView() {
        setUp();
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) $(R.id.doll_history_empty);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new DollHistoryAdapter(mLiveBaseActivity, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // The spinner covers the list until one of the request callbacks hides it or turns it into
        // an error view.
        mEmpty.showProgressBar();
        loadHistory();
    }


    private void loadHistory() {
        HttpRequester.getInstance().get("https://service.example/game/doll/catchrecord", new JsonCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                User user = mLiveBaseActivity.getLiveUser();
                // Without a live user the request goes out with no parameters at all.
                if (user != null) {
                    params.put("creatorId", String.valueOf(user.getOriginId()));
                    params.put("creatorSource", String.valueOf(user.getOrigin()));
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result.has("msg")) {
                    JSONArray array = result.optJSONArray("msg");
                    // A missing or empty "msg" array leaves any existing rows untouched, so an
                    // empty reply keeps earlier results on screen.
                    if (array != null && array.length() > 0) {
                        mDatas.clear();
                        mDatas.addAll(AppSession.fromJson(array.toString(), new TypeToken<List<DollCatchRecord>>() {
                        }));
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // These empty-state views are only ever made visible in this class, never hidden
                // again.
                if (mDatas.isEmpty()) {
                    findViewById(R.id.iv_doll_empty).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_doll_empty).setVisibility(View.VISIBLE);
                }
                mEmpty.hide();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The retry listener restarts the spinner and calls loadHistory again, so the user
                // can retry as often as they tap. When rows already exist, the error is dropped
                // and those rows stay visible.
                if (mDatas.isEmpty()) {
                    mEmpty.showError(mLiveBaseActivity, errCode, errMsg, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            mEmpty.showProgressBar();
                            loadHistory();
                        }
                    });
                } else {
                    mEmpty.hide();
                }
            }
        });
    }
}
