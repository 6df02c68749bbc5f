package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;

import qsbk.app.live.model.DollInfo;

/**
 * A live room of the list (Gson field names).
 */
public class CommonVideo implements Serializable {
    public User author;
    public DollInfo doll_detail;
    public String location;
    public long visitors_count;
    public String stream_id;
    public String room_id;
    // 0: the live has ended.
    public int status;
    public String live_url;
    public String thumbnail_url;
    public String content;

    public String getThumbUrl() {
        return thumbnail_url;
    }

    /**
     * Any doll_detail makes this a doll room; its contents are not checked.
     */
    public boolean isDollRoom() {
        return doll_detail != null;
    }

    public boolean isLiveVideo() {
        // Null and "" both mean "not a live".
        return !TextUtils.isEmpty(stream_id);
    }

    // Enough to play and join the room without asking the server first.
    public boolean isValidLive() {
        return isLiveVideo() && !TextUtils.isEmpty(room_id) && !TextUtils.isEmpty(live_url);
    }

    public long getVisitorsCount() {
        return visitors_count;
    }

    public String getContent() {
        return content;
    }

    public long getAuthorId() {
        // Gives 0 when the list entry has no author.
        return author != null ? author.id : 0;
    }

    public String getLiveUrl() {
        return live_url;
    }
}
