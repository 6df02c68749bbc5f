/*
 * Binds message entries into a RecyclerView using one row layout: the author's avatar and name, a
 * relative timestamp, the text, an optional reply title and an arrow that marks tappable rows. The
 * extra field decides both whether the arrow shows and what a tap does. "pay" opens the payment
 * screen, "web" opens redirect_id in the local web view, and any other value does nothing. All
 * comparisons ignore case.
 */
package qsbk.app.doll.ui.a;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppSession;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.DollUtils;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept as is; a null list shows no rows.
     */
    private List<qsbk.app.doll.model.MessageItem> mItems;

    public MessageAdapter(Context context, List<qsbk.app.doll.model.MessageItem> data) {
        mContext = context;
        mItems = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final qsbk.app.doll.model.MessageItem message = mItems.get(position);
        // A null entry skips binding entirely.
        if (message != null) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            User author = message.getUser();
            // Without an author the avatar and name are cleared, so a recycled row does not keep
            // the previous sender.
            if (author != null) {
                DollUtils.loadAvatar(viewHolder.mAvatar, author.headurl);
                viewHolder.mName.setText(author.name);
            } else {
                DollUtils.loadAvatar(viewHolder.mAvatar, null);
                viewHolder.mName.setText("");
            }
            viewHolder.mTime.setText(TimeUtils.getAccuracyTimePostStr(message.time));
            viewHolder.mContent.setText(message.cont);

            // Hidden on every bind and shown only for a reply redirect, because holders are reused
            // across rows.
            viewHolder.mReply.setVisibility(View.GONE);
            if ("reply".equalsIgnoreCase(message.redirect_type)) {
                viewHolder.mReply.setVisibility(View.VISIBLE);
                viewHolder.mReply.setText(message.redirect_title);
            }

            // The arrow appears for exactly the two extra values that the click handler acts on.
            viewHolder.mExtraArrow.setVisibility(View.GONE);
            if ("pay".equalsIgnoreCase(message.extra) || "web".equalsIgnoreCase(message.extra)) {
                viewHolder.mExtraArrow.setVisibility(View.VISIBLE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("pay".equalsIgnoreCase(message.extra)) {
                        // Casts the context, so the adapter needs an Activity for payment taps; -1
                        // is passed as the amount argument.
                        AppSession.getInstance().getUserInfoProvider().toPay((Activity) mContext, -1);
                    } else if ("web".equalsIgnoreCase(message.extra)) {
                        // redirect_id is used directly as the page address.
                        DollUtils.toOpenLocalWeb(mContext, message.redirect_id, "");
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size(): 0;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mAvatar;
        public TextView mName;
        public TextView mTime;
        public TextView mContent;
        public TextView mReply;
        public ImageView mExtraArrow;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mTime = (TextView) itemView.findViewById(R.id.tv_time);
            mContent = (TextView) itemView.findViewById(R.id.tv_content);

            mReply = (TextView) itemView.findViewById(R.id.tv_reply);
            mExtraArrow = (ImageView) itemView.findViewById(R.id.extra_arrow);
        }
    }
}
