/*
 * Shows one legal-aid record, identified by the "opNumber" intent extra, and lets the user call
 * the record's lawyer back. Loading runs as a chain. fetchLawAidInfos runs on a new thread, and
 * its success callback stores the parsed record and starts fetchConfHistoryRecord. That callback
 * then posts showDetail to the main thread with both results. showDetail resolves the lawyer's
 * contact, which the recall click listener needs, and the call it starts is watched by
 * confWatcher, which opens SessionActivity once the conference connects.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.HistoryRecordManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.record.ConfHistoryRecord;
import com.telvilix.mhsdk.record.LawHelpHistoryRecord;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

public class LawHelpDetailActivity extends BaseActivity {
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_person_address)
    TextView tvPersonAddress;
    @BindView(R.id.rl_law_help_recall)
    RelativeLayout rlLawHelpRecall;
    @BindView(R.id.tv_agent_sex)
    TextView tvAgentSex;
    @BindView(R.id.tv_agent_person_name)
    TextView tvAgentPersonName;
    @BindView(R.id.tv_agent_person_address)
    TextView tvAgentPersonAddress;
    @BindView(R.id.tv_applicant_sex)
    TextView tvApplicantSex;
    @BindView(R.id.tv_applicant_person_name)
    TextView tvApplicantPersonName;
    @BindView(R.id.tv_applicant_person_address)
    TextView tvApplicantPersonAddress;
    @BindView(R.id.mx_history_record_icon)
    ImageView historyRecordIcon;
    @BindView(R.id.text_time)
    TextView tvTime;
    @BindView(R.id.tv_law_help_ending_content)
    TextView tvLawHelpEndingContent;
    @BindView(R.id.tv_person_position)
    TextView tvPersonPosition;
    @BindView(R.id.text_name_phone)
    TextView tvPhone;
    @BindView(R.id.tv_law_help_conpleted_num)
    TextView tvLawHelpConpletedNum;

    /**
     * Parsed legal-aid record; it is written on the request callback's thread in fetchLawAidInfos
     * and read later by showDetail and by the recall listener.
     */
    LawHelpHistoryRecord.LawAidInfos lawAidInfos;
    ConfHistoryRecord confHistoryRecord;
    private IMHConference conference;
    /**
     * Lawyer contact looked up in showDetail; it stays null until details load or when the record
     * has no lawyer, and while null the recall button only shows a toast.
     */
    private MHIContact contact;
    String opNumber;
    @Override
    public int getResID() {
        return R.layout.activity_law_help_history_record;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Key for both requests; it is read before navigateUp starts the fetch chain.
        opNumber = getIntent().getStringExtra("opNumber");
        rlLawHelpRecall.setOnClickListener(recallClickListener);
        navigateUp();
    }

    private void navigateUp() {
        fetchLawAidInfos();
    }

    private void fetchLawAidInfos() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                // On failure nothing more is requested, so the conference history is never fetched
                // and no view is filled.
                RecordRequestUtil.getLawAidInfos(opNumber, new MHOperationCallback.JsonCallback(){
                    @Override
                    public void onSuccess(@Nullable JsonObject body) {
                        super.onSuccess(body);
                        lawAidInfos = HistoryRecordManager.parseLawAidInfos(body);
                        // The conference history is requested only after the legal-aid record
                        // arrives, so showDetail always receives the record parsed here.
                        fetchConfHistoryRecord();
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable JsonObject body) {
                        super.onFailure(errorCode, body);
                    }
                });
            }
        });
    }
    private void fetchConfHistoryRecord() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                RecordRequestUtil.getConfHistoryRecord(opNumber, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject body) {
                        super.onSuccess(body);
                        confHistoryRecord = HistoryRecordManager.parseConfHistoryRecord(body);
                        // Views may only be touched on the main thread, so showDetail is posted
                        // there rather than run in this callback.
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                showDetail(lawAidInfos, confHistoryRecord);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable JsonObject body) {
                        super.onFailure(errorCode, body);
                    }
                });
            }
        });
    }

    private void showDetail(LawHelpHistoryRecord.LawAidInfos lawAidInfos, ConfHistoryRecord confHistoryRecord) {
        this.lawAidInfos = lawAidInfos;
        // The lawyer, applicant and agent sections are filled independently; a null party leaves
        // its views as the layout defines them.
        if (lawAidInfos != null) {
            if (lawAidInfos.getLawyer() != null) {
                // The time is formatted only when present; an empty time keeps the layout's text.
                if (!TextUtils.isEmpty(lawAidInfos.getTime())) {
                    tvTime.setText(HistoryRecordManager.formatTime(lawAidInfos.getTime()));
                }
                // This contact is what the recall button dials; ContactPhotoHelper also shows its
                // photo in the history icon.
                contact = ContactUtil.getContactByIdString(lawAidInfos.getLawyer().getContactId());
                ContactPhotoHelper.of(contact).showPhoto(false, historyRecordIcon);
                tvLawHelpEndingContent.setText(lawAidInfos.getLawyer().getEndingContent());
                tvPersonName.setText(lawAidInfos.getLawyer().getName());
                tvPhone.setText(HistoryRecordManager.formatPhone(lawAidInfos.getLawyer().getPhone()));
                tvPersonPosition.setText("律师");
                tvPersonAddress.setText(lawAidInfos.getLawyer().getAddress());
            }
            if (lawAidInfos.getApplicant() != null) {
                tvApplicantPersonName.setText(lawAidInfos.getApplicant().getName());
                tvApplicantSex.setText(lawAidInfos.getApplicant().getSex());
                tvApplicantPersonAddress.setText(lawAidInfos.getApplicant().getAddress());
            }
            if (lawAidInfos.getAgent() != null) {
                tvAgentPersonName.setText(lawAidInfos.getAgent().getName());
                tvAgentSex.setText(lawAidInfos.getAgent().getSex());
                tvAgentPersonAddress.setText(lawAidInfos.getAgent().getAddress());
            }
        }
        // Conference records are only counted in the log; none are displayed.
        if (confHistoryRecord != null && confHistoryRecord.getRecords() != null) {
            //会议记录不为空
            MxLog.info("会议信息不为空" + confHistoryRecord.getRecords().size());
        }
    }

    View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // contact is only assigned inside showDetail's lawAidInfos != null branch, so a
            // non-null contact also means lawAidInfos is set for the getId call below.
            if (contact != null) {
                // The server decides whether the lawyer is reachable for this record: online leads
                // to a confirmation dialog, offline to a toast.
                RecordRequestUtil.checkContactOnline(lawAidInfos.getId(), String.valueOf(contact.getId()), new RecordRequestUtil.ContactOnline() {
                    @Override
                    public void onOnline() {
                        DialogUtil.showConfirmDialog(LawHelpDetailActivity.this, null
                                , "是否回拨至律师处", null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The watcher is detached from any earlier call first, so
                                        // only the newest conference can open SessionActivity.
                                        if (conference != null) {
                                            conference.removeWatcher(confWatcher);
                                        }
                                        // May return null, in which case no watcher is attached;
                                        // the progressHandler field is passed through to the call
                                        // helper.
                                        conference = CallUtil.callContactChecked(LawHelpDetailActivity.this, contact, true, progressHandler);
                                        if (conference != null) {
                                            conference.addConfWatcher(confWatcher);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onOffline() {
                        WidgetUtil.showToast("律师已下班，暂时无法拨通");
                    }
                });
            } else {
                WidgetUtil.showToast("律师信息获取异常，暂时无法拨通");
            }
        }
    };


    /**
     * Only the CONFERENCE_CONNECTED event is overridden: it logs whether the conference has
     * started and opens SessionActivity with the connected conference's id.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference,@NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            MxLog.info(conference.isStarted());
            Intent intent = new Intent(LawHelpDetailActivity.this, SessionActivity.class);
            intent.putExtra("conferenceId", conference.getId());
            startActivity(intent);
        }
    };


}
