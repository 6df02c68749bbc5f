/*
 * Lists claw catch records in a RecyclerView, one row per record with avatar, name and time. The
 * adapter keeps the caller's list by reference, so a caller that changes the list must call a
 * notify method for the rows to update. Each row's views are looked up once in
 * DollHistoryViewHolder and then reused when the row is bound again.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.TimeUtils;
import qsbk.app.doll.DollUtils;
import qsbk.app.doll.R;
import qsbk.app.live.model.DollCatchRecord;

/**
 * 抓娃娃记录列表
 */
public class DollHistoryAdapter extends RecyclerView.Adapter<DollHistoryAdapter.DollHistoryViewHolder> {

    private final Context mContext;
    private final List<DollCatchRecord> mItems;

    public DollHistoryAdapter(Context context, List<DollCatchRecord> items) {
        mContext = context;
        // The list is not copied; it is shared with the caller.
        mItems = items;
    }

    @Override
    public DollHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout params without
        // adding the row twice.
        return new DollHistoryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.live_doll_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DollHistoryViewHolder holder, int position) {
        DollCatchRecord record = mItems.get(position);
        // Avatar and name are written only when the record has a user.
        if (record.user != null) {
            DollUtils.loadAvatar(holder.ivAvatar, record.user.headurl);
            holder.tvName.setText(record.user.name);
        }
        // TimeUtils formats record.time as a time string.
        holder.tvTime.setText(TimeUtils.getAccuracyTimePostStr(record.time));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Caches the row's three views so binding does not call findViewById again.
     */
    static class DollHistoryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvTime;

        DollHistoryViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            tvName = (TextView) itemView.findViewById(R.id.item_name);
            tvTime = (TextView) itemView.findViewById(R.id.item_time);
        }
    }
}
