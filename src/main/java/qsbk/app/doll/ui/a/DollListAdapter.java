/*
 * Adapts a list of CommonVideo entries, optionally preceded by one header view, for a
 * RecyclerView. With a header present, each adapter position after 0 maps to list index position -
 * 1, and getItemViewType and onBindViewHolder both rely on that mapping. Live entries inflate a
 * card that shows either a doll room (doll picture, price, name and status icon) or a regular
 * stream (location, viewer count, author name and text). Tapping a card hands its entry to the
 * session's live screen.
 */
package qsbk.app.doll.ui.a;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppSession;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;

public class DollListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself is kept, so any change to it must be followed by a notify call on
     * this adapter.
     */
    private List<CommonVideo> mItems;
    private Context mContext;

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM_LIVE = 2;
    /**
     * Optional header that occupies position 0. Null means no header and no shift of positions.
     */
    private View mHeaderView = null;

    public DollListAdapter(Context context, List<CommonVideo> data) {
        mItems = data;
        mContext = context;
    }

    public void addHeader(View view) {
        mHeaderView = view;
        // Announces one inserted row at 0, which shifts every item position by one.
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM_LIVE) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_doll_list, parent, false);
            holder = new DollListViewHolder(rootView);
        } else if (viewType == TYPE_HEADER) {
            // The header holder wraps the single stored header view, so there is at most one
            // header row.
            holder = new RecyclerView.ViewHolder(mHeaderView) {
            };
        } else {
            // Only the header and live types can be created. Because getItemViewType returns 0 for
            // entries that are not live videos, the list is expected to hold only live entries.
            throw new RuntimeException("there is no type that matches the type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view needs no binding.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        int pos = getRealPosition(position);

        final CommonVideo video = mItems.get(pos);
        if (holder instanceof DollListViewHolder) {
            DollListViewHolder viewHolder = (DollListViewHolder) holder;
            // The thumbnail is the default image. A doll room with detail swaps in the doll
            // picture instead.
            String url = video.getThumbUrl();
            if (video.isDollRoom()) {
                // The price row is hidden first and shown again only for a positive play price, so
                // a recycled holder never keeps a previous price.
                viewHolder.mDollPriceLL.setVisibility(View.GONE);
                if (video.doll_detail != null) {
                    if (video.doll_detail.doll_play_pay > 0) {
                        viewHolder.mDollPriceTv.setText(mContext.getString(R.string.doll_price, video.doll_detail.doll_play_pay));
                        viewHolder.mDollPriceLL.setVisibility(View.VISIBLE);
                    }
                    // Statuses 0 and 7 share the same icon.
                    switch (video.doll_detail.doll_status) {
                        case 0:
                        case 7:
                            viewHolder.mDollStatusIv.setImageResource(R.drawable.doll_list_state_maintaining);
                            break;
                        case 3:
                            viewHolder.mDollStatusIv.setImageResource(R.drawable.doll_list_state_playing);
                            break;
                        case 6:
                            viewHolder.mDollStatusIv.setImageResource(R.drawable.doll_list_state_free);
                            break;
                    }
                    viewHolder.mDollNameTv.setText(video.doll_detail.doll_name);
                    url = video.doll_detail.doll_pic;
                } else {
                    // Without a detail the recycled holder's doll name and status are cleared.
                    viewHolder.mDollStatusIv.setImageDrawable(null);
                    viewHolder.mDollNameTv.setText("");
                }
                // Doll rooms show the doll info row and hide every stream-specific view.
                viewHolder.mDollInfoLL.setVisibility(View.VISIBLE);
                viewHolder.mLocation.setVisibility(View.GONE);
                viewHolder.mContent.setVisibility(View.GONE);
                viewHolder.mUserInfoLL.setVisibility(View.GONE);
                viewHolder.ivGaming.setVisibility(View.GONE);
            } else {
                // Regular streams reverse the visibility of the doll-room case.
                viewHolder.mDollPriceLL.setVisibility(View.GONE);
                viewHolder.mDollInfoLL.setVisibility(View.GONE);
                viewHolder.mLocation.setVisibility(View.VISIBLE);
                viewHolder.mContent.setVisibility(View.VISIBLE);
                viewHolder.mUserInfoLL.setVisibility(View.VISIBLE);
                viewHolder.ivGaming.setVisibility(View.VISIBLE);
                viewHolder.mLocation.setText(video.location);
                viewHolder.mNumTv.setText(mContext.getString(R.string.num_people, video.getVisitorsCount()));
                // The author name is set only when an author is present.
                if (video.author != null) {
                    viewHolder.mUserName.setText(video.author.name);
                }
                viewHolder.mContent.setText(video.getContent());
            }

            // Forces a square image before loading.
            viewHolder.mImage.setAspectRatio(1.0f);
            DollUtils.loadImage(viewHolder.mImage, url, -1, true, true);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Casts the context, so this adapter must be built with an Activity.
                    AppSession.getInstance().getUserInfoProvider().toLive((Activity) mContext, video);
                }
            });

            // The decoration overlay shows only when the author has a non-empty decoration URL,
            // with a 0.77 aspect ratio. Otherwise it is hidden, so recycled holders drop it.
            if (video.author != null && !TextUtils.isEmpty(video.author.list_dec_url)) {
                viewHolder.mDecView.setVisibility(View.VISIBLE);
                viewHolder.mDecView.setAspectRatio(0.77f);
                DollUtils.loadImage(viewHolder.mDecView, video.author.list_dec_url, false);
            } else {
                viewHolder.mDecView.setVisibility(View.GONE);
            }
        }
    }

    public int getRealPosition(int position) {
        // Example: with a header, position 3 maps to list index 2; without one it stays 3.
        return mHeaderView != null ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // The header counts as one row, and a null list counts as zero.
        return (mHeaderView == null ? 0 : 1) + (mItems != null ? mItems.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }

        int pos = getRealPosition(position);

        // Non-live entries get type 0, which onCreateViewHolder does not accept.
        if (mItems.get(pos).isLiveVideo()) {
            return TYPE_ITEM_LIVE;
        }

        return 0;
    }

    /**
     * Looks up every row view once per holder so that binding only sets values.
     */
    public static class DollListViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mImage;
        public SimpleDraweeView mDecView;
        public ImageView ivGaming;
        public LinearLayout mUserInfoLL;
        public TextView mUserName;
        public TextView mNumTv;
        public TextView mLocation;
        public TextView mContent;

        public LinearLayout mDollPriceLL;
        public TextView mDollPriceTv;

        public LinearLayout mDollInfoLL;
        public ImageView mDollStatusIv;
        public TextView mDollNameTv;

        public DollListViewHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_image);
            mLocation = (TextView) itemView.findViewById(R.id.tv_location);
            mContent = (TextView) itemView.findViewById(R.id.tv_content);

            mUserInfoLL = (LinearLayout) itemView.findViewById(R.id.ll_user_info);
            mUserName = (TextView) itemView.findViewById(R.id.tv_username);
            mNumTv = (TextView) itemView.findViewById(R.id.tv_num);
            mDecView = (SimpleDraweeView) itemView.findViewById(R.id.dec_view);
            ivGaming = (ImageView) itemView.findViewById(R.id.iv_gaming);

            mDollPriceLL = (LinearLayout) itemView.findViewById(R.id.ll_doll_price);
            mDollPriceTv = (TextView) itemView.findViewById(R.id.tv_doll_price);
            mDollInfoLL = (LinearLayout) itemView.findViewById(R.id.ll_doll_info);
            mDollStatusIv = (ImageView) itemView.findViewById(R.id.iv_doll_status);
            mDollNameTv = (TextView) itemView.findViewById(R.id.tv_doll_name);
        }
    }

}
