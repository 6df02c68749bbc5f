/*
 * Lets the user share a web page link card (title, description, square thumbnail) to a WeChat chat
 * or to the timeline through the WeChat SDK. initData first copies the share fields from static
 * values on DollCatchView and starts loading the thumbnail, then asks the server for fresh share
 * text. A successful reply overwrites all four fields and loads the thumbnail again. thumbBitmap
 * is shared between the Fresco callback, the launcher-icon placeholder and wechatShare, which
 * crops it to a 120-pixel square at send time, so a share sent before the reply uses the copied
 * values.
 */
package qsbk.app.live.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.doll.R;
import qsbk.app.doll.a.DollConstants;

public class DollShareDialog extends BaseDialog implements View.OnClickListener {

    private FragmentActivity mActivity;

    private IWXAPI mWechat;

    private String mSharePicUrl;
    private String mShareText;
    private String mShareTitle;
    private String mShareRedirectUrl;
    String mDollName;
    private Bitmap thumbBitmap;
    private Bitmap mPlaceholderBitmap;

    private View share_to_wechat;
    private View share_to_wechat_timeline;

    public DollShareDialog(FragmentActivity activity, String dollName) {
        super(activity);
        mActivity = activity;
        mDollName = dollName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.doll_share_dialog;
    }

    @Override
    protected void initView() {
        // Zero decor padding plus MATCH_PARENT width and height make the dialog window fill the
        // screen.
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }

        share_to_wechat = $(R.id.share_to_wechat);
        share_to_wechat_timeline = $(R.id.share_to_wechat_timeline);
        share_to_wechat.setOnClickListener(this);
        share_to_wechat_timeline.setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mShareTitle  = DollCatchView.mShareTitle;
        mShareText = DollCatchView.mShareText;
        mSharePicUrl = DollCatchView.mSharePicUrl;
        mShareRedirectUrl = DollCatchView.mShareRedirectUrl;

        getShareThumbBitmapIfNull();
        getShareText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wechat:
                shareToWechat();
                break;
            case R.id.share_to_wechat_timeline:
                shareToWechatTimeline();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 获取分享文案
     */
    private void getShareText() {
        // The fields are overwritten with optString, so a missing key sets a field to an empty
        // string instead of keeping the earlier value; this callback overrides only onSuccess, so
        // on an error the copied values stay.
        HttpRequester.getInstance().get("https://doll-api.example/v1/doll/sharetext", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) {
                mShareTitle = jo.optString("share_title");
                mShareText = jo.optString("share_text");
                mSharePicUrl = jo.optString("share_pic_url");
                mShareRedirectUrl = jo.optString("share_redirect_url");
                getShareThumbBitmapIfNull();
            }
        });
    }


    protected void getShareThumbBitmapIfNull() {
        // Only fetches when there is no usable bitmap; the fallback icon does not count, so the
        // second call from getShareText's success still fetches the server picture.
        if (thumbBitmap == null || thumbBitmap == mPlaceholderBitmap || thumbBitmap.isRecycled()) {
            // The subscriber runs on the thread that delivers the result, with no switch to the
            // main thread.
            ImageRequest imageRequest = ImageRequest.fromUri(mSharePicUrl);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, mActivity);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // A copy: the pipeline's bitmap may be recycled or reused once its reference closes.
                    thumbBitmap = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            }, CallerThreadExecutor.getInstance());

            // Until the fetch delivers, the launcher icon stands in; keeping it in
            // mPlaceholderBitmap lets a later call tell it apart and fetch again.
            if (thumbBitmap == null) {
                thumbBitmap = mPlaceholderBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
            }
        }
    }


    public void shareToWechat() {
        wechatShare(0);
    }

    public void shareToWechatTimeline() {
        wechatShare(1);
    }

    /**
     * shareTo 0 sends to a chat session; any other value goes to the timeline.
     */
    private void wechatShare(int shareTo /** 0 - 好友, 1 - 朋友圈 */) {
        // The SDK client is created and registered with the app id on every share.
        mWechat = WXAPIFactory.createWXAPI(mActivity, DollConstants.Wechat.APP_ID);
        mWechat.registerApp(DollConstants.Wechat.APP_ID);

        // Without the WeChat app installed, only a toast is shown and nothing is sent.
        if (!mWechat.isWXAppInstalled()) {
            ToastUtils.Short(R.string.login_wechat_not_installed);
            return;
        }

        // This local crop shadows the field; when it is null (no bitmap, or a recycled one), the
        // message falls back to the field itself.
        Bitmap thumbBitmap = createThumbBitmap(120);

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = mShareRedirectUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getShareTitle();
        msg.description = mShareText;
        msg.setThumbImage(thumbBitmap != null ? thumbBitmap : this.thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = shareTo == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWechat.sendReq(req);
    }

    private String getShareTitle() {
        // A non-empty title has every $ replaced with the doll name, so "Got $!" with "Bear" gives
        // "Got Bear!"; an empty or null title falls back to the app name.
        return !TextUtils.isEmpty(mShareTitle) ? mShareTitle.replace("$", mDollName) : mActivity.getString(qsbk.app.core.R.string.app_name);
    }

    /**
     * Center-crops to a square on the shorter side and scales it to wh by wh without filtering.
     * For example, 300x400 gives offset (400-300)/2 = 50, a 300x300 crop from y 50, then 120x120.
     * Returns null when there is no usable bitmap.
     */
    private Bitmap createThumbBitmap(int wh) {
        Bitmap bitmap = null;
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            int w = thumbBitmap.getWidth();
            int h = thumbBitmap.getHeight();
            if (h > w) {
                int offset = (h - w) / 2;
                bitmap = Bitmap.createBitmap(thumbBitmap, 0, offset, w, w);
            } else {
                int offset = (w - h) / 2;
                bitmap = Bitmap.createBitmap(thumbBitmap, offset, 0, h, h);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, wh, wh, false);
        }
        return bitmap;
    }
}
