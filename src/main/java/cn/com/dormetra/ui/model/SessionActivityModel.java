/*
 * Declares the session screen's model: starting, joining and leaving a conference, querying
 * conference status, refreshing and ending the session, creating and updating records with a
 * result callback, showing or hiding the invite bar, and registering events. The nested classes
 * are message events: one carries a group's conference status, one a model and conference to
 * refresh, and one an optional finish reason. The invite-bar refresh and self-in-conference events
 * carry no data.
 */
package cn.com.dormetra.ui.model;

import android.support.annotation.Nullable;

import cn.com.dormetra.ui.fragment.SessionImFragment;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.util.MHOperationCallback;

public interface SessionActivityModel {
    void startConference();
    void joinConference();
    void leaveConference(MHOperationCallback.SimpleCallback callback);
    void refresh();
    void fetchSessionInfo(@Nullable MHOperationCallback.StringCallback callback);
    boolean isInConference();
    IMHConference getConference();
    SessionImFragment.SessionImListener.InConfStatus getInConfStatus();

    void endSession();

    /**
     * Told whether the record was made: on success with the record's number and its type.
     */
    interface AddRecordResult {
        void onSuccess(String companyName, String prompt);

        void onFailure();
    }

    void registerEvents();

    void addRecord(String title, String content, String extraInfo, AddRecordResult callback);

    void addRecordDetailed(String category, String title, String content, String templateName, String thumbnailURL, String docID, String zoneID, AddRecordResult callback);

    void updateRecord(String docID, String title, String content, AddRecordResult callback);

    void showInviteBar();

    void hideInviteBar();

    /**
     * Pairs a group id with a status string. The constructor is package-private, so only this
     * package can create it.
     */
    class MessageEventGroupConferenceStatus {
        public final String groupId;
        public final String status;

        MessageEventGroupConferenceStatus(String groupId,String status) {
            this.groupId = groupId;
            this.status = status;
        }
    }

    class MessageEventRefreshInviteAppBar {
    }

    class MessageEventMySelfInConfChanged {
    }
    /**
     * The constructor is package-private, so only this package can build the event.
     */
    class MessageEventRefreshSession{
        public final SessionActivityModel model;
        public final IMHConference conference;
        MessageEventRefreshSession(SessionActivityModel model,IMHConference conference){
            this.model =model;
            this.conference =conference;
        }
    }

    /**
     * reason stays null when the no-argument constructor is used, so getReason can return null.
     */
    class MessageEventFinishActivity {
        private String reason ;
        MessageEventFinishActivity() {
        }

        MessageEventFinishActivity(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
