/*
 * Shows the end-of-live dialog for viewers, filling its own layout with the anchor's avatar, name
 * and room number. The confirm listener goes straight to the LiveEndDialog base.
 */
package qsbk.app.live.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.R;

/**
 * 看直播时直播结束的对话框：娃娃（主播）图片、名字与房间号，确定后关闭直播间
 */
public class LivePullEndDialog extends LiveEndDialog {

    private User mUser;
    private String mRoomId;

    public LivePullEndDialog(Activity activity, User user, View.OnClickListener onConfirmClickListener, String roomId) {
        super(activity, onConfirmClickListener);
        mUser = user;
        mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_end_dialog;
    }

    @Override
    protected void initData() {
        // A null user leaves the avatar and name as the layout has them, and a null room id
        // likewise leaves the room line untouched.
        if (mUser != null) {
            DollUtils.loadImage((SimpleDraweeView) $(R.id.end_avatar), mUser.headurl);
            ((TextView) $(R.id.end_name)).setText(mUser.name);
        }
        if (mRoomId != null) {
            ((TextView) $(R.id.end_room)).setText("房间号：" + mRoomId);
        }
    }
}
