/*
 * Fetches the user's own invite code and share texts, shows them, and shares a web link to a
 * WeChat chat or the timeline. initData calls getCode, whose success fills the code and share
 * fields and starts loading a thumbnail through Fresco; the share buttons stay unclickable until a
 * positive code with a tip arrives. The thumbnail lives in thumbBitmap, is reloaded on onRestart
 * if missing, and falls back to the launcher icon. Each share cuts a 120-pixel square from it and
 * sends it with the title, text and redirect link.
 */
package qsbk.app.doll.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.net.JsonCallback;
import qsbk.app.core.net.HttpRequester;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.doll.R;
import qsbk.app.doll.a.DollConstants;

public class SettingInviteRewardActivity extends BaseActivity implements View.OnClickListener{


    /**
     * 0 when the response lacks "code", since optLong defaults to 0; getShareTitle puts this value
     * in place of "$".
     */
    private long mInviteCode;
    private String mShareTitle;
    private String mShareText;
    private String mShareRedirectUrl;

    private String mSharePicUrl;

    private TextView invite_spec,invite_code;
    private EmptyPlaceholderView mEmpty;

    private View share_to_wechat,share_to_wechat_timeline;

    private IWXAPI mWechat;
    private Bitmap thumbBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_invite_reward;
    }

    @Override
    protected void initView() {
        setUp();

        invite_spec = $(R.id.invite_spec);
        invite_code =$(R.id.invite_code);
        mEmpty = $(R.id.empty);
        share_to_wechat= $(R.id.share_to_wechat);
        share_to_wechat_timeline = $(R.id.share_to_wechat_timeline);
        share_to_wechat.setOnClickListener(this);
        share_to_wechat_timeline.setOnClickListener(this);

        // Disabled at start because the code and share fields are empty until getCode succeeds.
        share_to_wechat.setClickable(false);
        share_to_wechat_timeline.setClickable(false);

    }

    @Override
    protected void initData() {
        getCode();
    }

    private void getCode(){
        mEmpty.showProgressBar();
        HttpRequester.getInstance().get("https://api.clawgame.example/v1/doll/getMyInviteCode", new JsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String textSpec = response.optString("tip");
                mInviteCode = response.optLong("code");
                // Both a positive code and a non-empty tip are needed; with either missing the
                // texts stay as laid out and sharing stays disabled, though the share fields below
                // are still stored.
                if(mInviteCode > 0 && !TextUtils.isEmpty(textSpec)){
                    invite_spec.setText(textSpec);
                    invite_code.setText(String.valueOf(mInviteCode));
                    share_to_wechat.setClickable(true);
                    share_to_wechat_timeline.setClickable(true);
                }
                // Hidden on every success, including when the check above did not pass.
                mEmpty.hide();
                mShareTitle = response.optString("share_title");
                mShareText = response.optString("share_text");
                mSharePicUrl = response.optString("share_pic_url");
                mShareRedirectUrl = response.optString("share_redirect_url");
                // Called only after mSharePicUrl is set, because the image request is built from
                // that URL.
                getShareThumbBitmapIfNull();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Tapping the placeholder retries getCode, which shows the progress bar again.
                mEmpty.setEmptyTextAndAction(errorMsg, new EmptyPlaceholderView.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View view) {
                        getCode();
                    }
                });
            }
        });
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
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads the thumbnail only if it is missing or recycled.
        getShareThumbBitmapIfNull();
    }


    protected void getShareThumbBitmapIfNull() {
        // The whole load is skipped while a usable bitmap is held.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            ImageRequest imageRequest = ImageRequest.fromUri(mSharePicUrl);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(imageRequest, this);
            // With CallerThreadExecutor the subscriber runs on whichever thread delivers the
            // result, so thumbBitmap may be set after this method has returned.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // a copy, as the pipeline recycles or reuses its bitmap once the reference closes
                    thumbBitmap = bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null;
                }

                @Override
                protected void onFailureImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, CallerThreadExecutor.getInstance());
            // If the image has not arrived yet the launcher icon is used at once; a later pipeline
            // result overwrites it.
            if(thumbBitmap == null){
                thumbBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher);
            }
        }
    }

    public void shareToWechat() {
        wechatShare(0);
    }

    public void shareToWechatTimeline() {
        wechatShare(1);
    }

    private void wechatShare(int shareType) {

        // A new API object is created and registered with the app id on every share.
        mWechat = WXAPIFactory.createWXAPI(this, DollConstants.Wechat.APP_ID);
        mWechat.registerApp(DollConstants.Wechat.APP_ID);
        if (!mWechat.isWXAppInstalled()) {
            showSnackbar(getString(R.string.login_wechat_not_installed));
        } else {
            // Returns null when no usable thumbnail is held, in which case setThumbImage receives
            // thumbBitmap as it is.
            Bitmap bitmap = createThumbBitmap(120);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mShareRedirectUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getShareTitle();
            msg.description = mShareText;
            msg.setThumbImage(bitmap != null ? bitmap : thumbBitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // 0 sends to a chat, any other value to the timeline; shareToWechat passes 0 and
            // shareToWechatTimeline passes 1.
            req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            mWechat.sendReq(req);
        }
    }

    private String getShareTitle(){
        // String.replace swaps every "$" for the code; e.g. "Use $" with code 8123 gives "Use
        // 8123". An empty title falls back to the app name.
        return   !TextUtils.isEmpty(mShareTitle)? mShareTitle.replace("$",String.valueOf(mInviteCode)) :
                getString(R.string.app_name);
    }


    /**
     * Returns null when thumbBitmap is null or recycled; otherwise a width-by-width square.
     */
    private Bitmap createThumbBitmap(int width) {
        Bitmap bitmap = null;
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            int w = thumbBitmap.getWidth();
            int h = thumbBitmap.getHeight();
            // crop the centered square before scaling
            if (h > w) {
                // Example: a 300x500 image takes rows 100 to 399 as a 300x300 square; a 500x300
                // image takes columns 100 to 399; a square one is taken whole.
                bitmap = Bitmap.createBitmap(thumbBitmap, 0, (h - w) / 2, w,
                        w);
            } else {
                bitmap = Bitmap.createBitmap(thumbBitmap, (w - h) / 2, 0, h,
                        h);
            }
            // Passing false scales without bilinear filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, width, false);
        }
        return bitmap;
    }
}
