/*
 * Inflates the doll-catching panel of a live room. The play button sends a doll message for the
 * current user through the hosting LiveBaseActivity, and the history button opens
 * DollHistoryDialog. Each construction also requests the share text and copies its four fields
 * into static fields that all instances share.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;

import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.utils.AppSession;
import qsbk.app.doll.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 直播间的抓娃娃面板：开始抓、抓中记录；分享文案从服务器取来存在静态字段里
 */
public class DollCatchView extends LinearLayout implements View.OnClickListener {

    /**
     * These stay null until the first successful response, and each later response overwrites
     * them. A key missing from the response becomes an empty string through optString.
     */
    public static String mShareTitle;
    public static String mShareText;
    public static String mSharePicUrl;
    public static String mShareRedirectUrl;

    public DollCatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_doll_catch_view, this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
        loadShareText();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, so a double tap sends only
        // one message.
        if (AppSession.isFastDoubleClick()) {
            return;
        }
        // The view must sit in a LiveBaseActivity, or this cast throws ClassCastException.
        LiveBaseActivity activity = (LiveBaseActivity) getContext();
        if (v.getId() == R.id.btn_play) {
            activity.sendLiveMessageAndRefreshUI(LiveMessage.createDollMessage(AppSession.getInstance().getUserInfoProvider().getUserId(), 1));
        } else if (v.getId() == R.id.btn_history) {
            new DollHistoryDialog(activity).show();
        }
    }

    private void loadShareText() {
        HttpRequester.getInstance().get("https://doll-api.example/v1/doll/sharetext", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                mShareTitle = jo.optString("share_title");
                mShareText = jo.optString("share_text");
                mSharePicUrl = jo.optString("share_pic_url");
                mShareRedirectUrl = jo.optString("share_redirect_url");
            }
        });
    }
}
