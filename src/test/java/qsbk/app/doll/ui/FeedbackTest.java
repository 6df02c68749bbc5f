/*
 * Drives the feedback screen through its checks in order. A submit with no type gives a toast, and
 * so does a submit with a type but no description. Only when both are filled does the submit reach
 * the server, whose stored feedback record is then read back for its type and text.
 */
package qsbk.app.doll.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.doll.R;

public class FeedbackTest extends ScreenTestBase {

    @Test
    public void typeAndTextAreRequiredThenPosted() throws Exception {
        SettingFeedbackActivity feedback = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        feedback.$(R.id.setting_submit).performClick();
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        feedback.$(R.id.tv_choose).performClick();
        // Runs the main looper briefly so the type chooser dialog is shown before it is read as
        // the latest dialog.
        idleFor(10);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row at position 5 is what the server later records as feed_type "100".
        types.performItemClick(null, 5, 5); // 其他问题
        feedback.$(R.id.setting_submit).performClick();
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.$(R.id.et_feedback_detail)).setText("爪子抓不住");
        feedback.$(R.id.setting_submit).performClick();
        waitFor(() -> "感谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first entry of the server data's feedbacks array, so the stored list must
        // start empty for this test.
        JsonObject sent = server.data().getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("100", sent.get("feed_type").getAsString());
        assertEquals("爪子抓不住", sent.get("content").getAsString());
    }
}
