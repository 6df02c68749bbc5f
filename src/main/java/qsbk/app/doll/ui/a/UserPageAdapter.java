/*
 * Builds a two-column profile list in a RecyclerView: adapter position 0 is a header with the
 * user's avatar, name, optional ID, catch time and, on the user's own page, the balance, and every
 * later position shows the DollRecord at that position minus one. onCreateViewHolder picks the
 * layout from getItemViewType, and onBindViewHolder fills the matching holder, choosing column
 * padding and corner backgrounds from the position's parity. Whether the shown user is the current
 * user (isMe) decides the balance, the order status icon, the info area height and whether tapping
 * a record opens its detail page. The header's catch time is supplied separately through
 * setCatchTime.
 */
package qsbk.app.doll.ui.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.AccountManager;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.model.DollRecord;

/**
 * 带 Header 的 RecycleView 封装
 */
public class UserPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width-to-height ratio applied to each record image in ItemViewHolder; 1.0 makes the image
     * square.
     */
    public static final float IMAGE_RATIO = 1.0f;
    private Context mContext;
    private User mUser;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show on the next
     * bind once the adapter is notified.
     */
    private ArrayList<DollRecord> mItems;
    /**
     * Count shown in the header; stays 0 until setCatchTime is called.
     */
    private long mCatchTime = 0;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM   = 1;

    public UserPageAdapter(Context context, ArrayList<DollRecord> items, User user){
        mContext = context;
        mItems = items;
        mUser = user;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, so a list of n records yields n + 1 positions:
        // one header and n items.
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.userpage_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.userpage_item, parent, false);
            holder = new ItemViewHolder(view);
        } else {
            // Reached only if a view type other than the two returned by getItemViewType is
            // requested.
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            DollUtils.loadAvatar(headerHolder.mAvatar, mUser.headurl);
            headerHolder.mUserName.setText(mUser.name);

            // The ID line shows only for a positive nick_id, e.g. 1234 shows as ID:1234; zero or
            // negative hides it with GONE so it takes no space.
            if (mUser.nick_id > 0){
                headerHolder.mNickId.setText("ID:" + mUser.nick_id);
                headerHolder.mNickId.setVisibility(View.VISIBLE);
            }else{
                headerHolder.mNickId.setVisibility(View.GONE);
            }

            headerHolder.mCatchTime.setText(mContext.getString(R.string.doll_userpage_catch_time, mCatchTime));

            // Balance and its divider appear only on the user's own page; the balance is read from
            // AccountManager at bind time, so it is as current as the last header bind.
            if (mUser.isMe()){
                headerHolder.mDivider.setVisibility(View.VISIBLE);
                headerHolder.mBalance.setVisibility(View.VISIBLE);
                headerHolder.mBalance.setText(mContext.getString(R.string.doll_userpage_balance, AccountManager.getInstance().getBalance()));
            }else{
                headerHolder.mDivider.setVisibility(View.GONE);
                headerHolder.mBalance.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Resets to the plain background first, so a recycled holder that showed the first or
            // second item drops its corner drawable when reused further down.
            itemViewHolder.itemView.setBackgroundResource(R.color.color_FFF9DE);
            // Items start at position 1, so odd positions form the left column and even positions
            // the right; e.g. positions 1, 3 and 5 get 10dp left and 5dp right padding. Only the
            // first row (positions 1 and 2) gets 10dp top padding and the corner backgrounds;
            // later rows rely on the 10dp bottom padding of the row above.
            if (position % 2 == 1){
                if (position == 1){
                    itemViewHolder.itemView.setBackgroundResource(R.drawable.userpage_item_left);
                    itemViewHolder.itemView.setPadding(ScreenUtils.dp2Px(10), ScreenUtils.dp2Px(10), ScreenUtils.dp2Px(5), ScreenUtils.dp2Px(10));
                }else{
                    itemViewHolder.itemView.setPadding(ScreenUtils.dp2Px(10), 0, ScreenUtils.dp2Px(5), ScreenUtils.dp2Px(10));
                }
            }else if (position % 2 == 0 && position > 0){
                if (position == 2){
                    itemViewHolder.itemView.setBackgroundResource(R.drawable.userpage_item_right);
                    itemViewHolder.itemView.setPadding(ScreenUtils.dp2Px(5), ScreenUtils.dp2Px(10), ScreenUtils.dp2Px(10), ScreenUtils.dp2Px(10));
                }else{
                    itemViewHolder.itemView.setPadding(ScreenUtils.dp2Px(5), 0, ScreenUtils.dp2Px(10), ScreenUtils.dp2Px(10));
                }
            }
            // Subtracts one because position 0 is the header.
            final DollRecord record = mItems.get(position - 1);
            // Image and name come from doll_detail; without it they are cleared, so a recycled
            // holder does not keep the previous record's image and name.
            if (record.doll_detail != null) {
                DollUtils.loadImage(itemViewHolder.iv_image, record.doll_detail.doll_pic);
                itemViewHolder.tv_doll_name.setText(record.doll_detail.doll_name);
            } else {
                DollUtils.loadImage(itemViewHolder.iv_image, null);
                itemViewHolder.tv_doll_name.setText("");
            }
            itemViewHolder.tv_time.setText(record.time + " " + record.date);
            // On the user's own page the info area is 75dp high to fit the order status icon;
            // otherwise it is 50dp and the icon is hidden.
            if(mUser.isMe()){
                ViewGroup.LayoutParams params = itemViewHolder.doll_record_info.getLayoutParams();
                params.height = ScreenUtils.dp2Px(75);
                itemViewHolder.doll_record_info.setLayoutParams(params);
                // Set visible before the switch so a holder hidden by an earlier bind shows again;
                // statuses 3 and 4 share one image, and any value outside 0 to 4 hides the icon.
                itemViewHolder.iv_status.setVisibility(View.VISIBLE);
                switch (record.order_status) {
                    case 0:
                        itemViewHolder.iv_status.setImageResource(R.drawable.doll_order_status_0);
                        break;
                    case 1:
                        itemViewHolder.iv_status.setImageResource(R.drawable.doll_order_status_1);
                        break;
                    case 2:
                        itemViewHolder.iv_status.setImageResource(R.drawable.doll_order_status_2);
                        break;
                    case 3:
                    case 4:
                        itemViewHolder.iv_status.setImageResource(R.drawable.doll_order_status_3);
                        break;
                    default:
                        itemViewHolder.iv_status.setVisibility(View.GONE);
                        break;
                }
            }else{
                ViewGroup.LayoutParams params = itemViewHolder.doll_record_info.getLayoutParams();
                params.height = ScreenUtils.dp2Px(50);
                itemViewHolder.doll_record_info.setLayoutParams(params);
                itemViewHolder.iv_status.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on every bind, so a click acts on the record
            // bound last; on other users' pages it does nothing.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mUser.isMe()) {
                        // The record's round_id is formatted into this template, and the result
                        // goes to DollUtils.toOpenLocalWeb with an empty string as the last
                        // argument.
                        String webUrlTemp = "https://catchapi.doll.example/v1/doll/web/recorddetail?roundid=%s&catch=1";
                        String webUrl = String.format(webUrlTemp,
                                record.round_id);
                        DollUtils.toOpenLocalWeb(mContext, webUrl, "");
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, hiding even the header; an empty list gives 1, so the header shows
        // alone.
        return mItems != null ? mItems.size() + 1 : 0;
    }

    /**
     * Does not notify the adapter; the new count appears only when the header is bound again, e.g.
     * after notifyItemChanged(0).
     */
    public void setCatchTime(long time){
        mCatchTime = time;
    }

    /**
     * Looks up the header's views once per holder, so each bind only sets text and visibility.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mAvatar;
        public TextView mUserName;
        public TextView mNickId;
        public TextView mCatchTime;
        public TextView mDivider;
        public TextView mBalance;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            mAvatar     = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mUserName   = (TextView) itemView.findViewById(R.id.tv_name);
            mNickId     = (TextView) itemView.findViewById(R.id.tv_nick_id);
            mCatchTime  = (TextView) itemView.findViewById(R.id.tv_catch_time);
            mBalance    = (TextView) itemView.findViewById(R.id.tv_balance);
            mDivider    = (TextView) itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Looks up a record cell's views once and fixes the image to the IMAGE_RATIO aspect ratio.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iv_image;
        public ImageView        iv_status;
        public TextView         tv_doll_name;
        public TextView         tv_time;
        public LinearLayout     doll_record_info;

        public ItemViewHolder(View itemView) {
            super (itemView);
            iv_image    = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
            iv_image.setAspectRatio(IMAGE_RATIO);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            tv_doll_name= (TextView) itemView.findViewById(R.id.tv_doll_name);
            tv_time     = (TextView) itemView.findViewById(R.id.tv_time);
            doll_record_info = (LinearLayout)itemView.findViewById(R.id.doll_record_info);
        }
    }
}
