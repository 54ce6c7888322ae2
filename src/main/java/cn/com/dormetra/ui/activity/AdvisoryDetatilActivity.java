/*
 * Shows one legal-advice callback record and lets the user call the lawyer back. The record number
 * from the launching intent drives two chained background requests: the advisory record is fetched
 * first, and only after it succeeds is the conference record fetched. The views are filled on the
 * main thread once that second request returns, whether it succeeds or fails. fillViews also
 * resolves the lawyer into askContact, which the recall button needs. A call placed from the
 * confirm dialog is watched so that its connection opens SessionActivity, and the watcher is
 * detached in onDestroy.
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
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.ConfHistoryRecord;
import com.telvilix.mhsdk.record.RecordRequestUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

/**
 * 法律咨询回拨 record
 */
public class AdvisoryDetatilActivity extends BaseActivity {

    @BindView(R.id.text_name_phone)
    TextView personPhone;//联系电话
    @BindView(R.id.tv_person_name)
    TextView personName;//律师名称
    @BindView(R.id.tv_person_address)
    TextView personAddress;//所在城市
    @BindView(R.id.text_iv_advisory_conpleted)
    TextView advisoryConpletedNum;//已服务
    @BindView(R.id.text_time)
    TextView personTime;//服务时间
    @BindView(R.id.tv_person_position)
    TextView personPosition;//律师公司执业等

    @BindView(R.id.tv_ask_person_name)
    TextView askPersonName;//提问人名字
    @BindView(R.id.tv_person_sex)
    TextView askPersonSex;//性别
    @BindView(R.id.tv_ask_person_address)
    TextView askPersonAddress;//所在城市
    @BindView(R.id.tv_ask_ending_content)
    TextView askEndingContent;//提问内容
    @BindView(R.id.rl_advisory_recall)
    RelativeLayout rlAdvisoryRecall;//回拨
    @BindView(R.id.mx_history_record_icon)
    ImageView recordIcon;//头像

    /**
     * Record number read from the "opNumber" intent extra in initLayout; both record requests send
     * it, so it must be set before loadAdvisoryRecord runs.
     */
    String opNumber;
    /**
     * Written on a request callback and read later on the main thread by fillViews and the recall
     * listener; stays null if the advisory request fails.
     */
    AdvisoryHistoryRecord.AdvisoryHistoryBean advisoryBean;
    /**
     * Parsed conference record; fillViews only logs its record count.
     */
    ConfHistoryRecord confRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // conference is null if no call was placed from this screen; otherwise confWatcher is
        // removed so it no longer stays attached after the activity is gone.
        if (conference != null) {
            conference.removeWatcher(confWatcher);
        }
    }

    @Override
    public void initLayout() {
        ButterKnife.bind(this);
        // If the extra is missing, opNumber is null and is passed as is to both requests.
        opNumber = getIntent().getStringExtra("opNumber");
        getActionBar().setTitle("法律咨询");

        // The listener is attached before any data arrives, so a tap before fillViews has set
        // askContact only shows the lawyer-info toast.
        rlAdvisoryRecall.setOnClickListener(recallClickListener);

        // navigateUp here does not navigate; it only starts the record loading chain.
        navigateUp();
    }

    private void navigateUp() {
        loadAdvisoryRecord();
    }

    private void loadAdvisoryRecord() {
        // The request is started from a new tagged thread, and view work from its callbacks is
        // always reposted with postMain so views are touched only on the main thread.
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                RecordRequestUtil.requestAdvisoryRecord(opNumber, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject response) {
                        super.onSuccess(response);
                        // The parsed bean is stored in the field before posting, so the later
                        // fillViews call reads it through the chain.
                        advisoryBean = HistoryRecordManager.parseAdvisoryBean(response);
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                // The conference request starts only after the advisory one
                                // succeeds, which guarantees advisoryBean has been assigned before
                                // fillViews reads it.
                                loadConfRecord();
                            }
                        });
                    }

                    // A failed advisory request ends the chain: the conference record is not
                    // requested and fillViews is not called.
                    @Override
                    public void onFailure(int statusCode, @Nullable JsonObject errorResponse) {
                        super.onFailure(statusCode, errorResponse);
                    }
                });

            }
        });
    }

    private void loadConfRecord() {
        ThreadUtil.postNewThreadTagged(new Runnable() {
            @Override
            public void run() {
                RecordRequestUtil.requestConfRecord(opNumber, new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject response) {
                        super.onSuccess(response);
                        confRecord = HistoryRecordManager.parseConfHistoryRecord(response);
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                fillViews(advisoryBean, confRecord);
                            }
                        });

                    }

                    // Failure still fills the views, because the advisory data alone is enough for
                    // the screen; confRecord keeps its previous value, which is null on first
                    // load.
                    @Override
                    public void onFailure(int statusCode, @Nullable JsonObject errorResponse) {
                        super.onFailure(statusCode, errorResponse);
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                fillViews(advisoryBean, confRecord);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Two blocks each guard on the bean and its lawyer: the first writes
     * the lawyer and asker text, the second resolves the lawyer's contact, photo and phone. A null
     * bean or lawyer leaves every text view untouched.
     */
    private void fillViews(AdvisoryHistoryRecord.AdvisoryHistoryBean advisoryHistoryBean, ConfHistoryRecord confRecord) {
        if(advisoryHistoryBean != null && advisoryHistoryBean.getLawyer() != null) {
            personName.setText(advisoryHistoryBean.getLawyer().getName());
            personPosition.setText(advisoryHistoryBean.getLawyer().getPosition());
            personAddress.setText(advisoryHistoryBean.getLawyer().getAddress());
            // For a served count of 12 this shows "已服务：12人".
            advisoryConpletedNum.setText("已服务：" + advisoryHistoryBean.getLawyer().getServedCount() + "人");

            // The time is formatted only when non-empty; otherwise personTime keeps whatever text
            // it already had.
            if (!TextUtils.isEmpty(advisoryHistoryBean.getTime())) {
                personTime.setText(HistoryRecordManager.formatTime(advisoryHistoryBean.getTime()));
            }
            // The asker fields come from the current user's own contact, not from the record; the
            // record supplies only the question content.
            askPersonName.setText(ContactUtil.getMyContact().getName());
            // Gender 1 maps to 男, 0 to 女, and any other value to 未知性别; for example, 2 shows 未知性别.
            askPersonSex.setText(ContactUtil.getMyContact().getGender() == 1 ? "男" : ContactUtil.getMyContact().getGender() == 0 ? "女" : "未知性别");
            askPersonAddress.setText(ContactUtil.getMyContact().getCity());
            askEndingContent.setText(advisoryHistoryBean.getContent());
        }

        if(advisoryHistoryBean != null && advisoryHistoryBean.getLawyer() != null) {
            // The recall listener depends on this lookup: it can call only when the lawyer's
            // contact id resolves to a contact.
            askContact = ContactUtil.getContactById(advisoryHistoryBean.getLawyer().getContactId());
            if (askContact == null) {
                // Returning here leaves the photo, the phone and the conference log unset, and
                // keeps askContact null, so recall shows the lawyer-info toast.
                return;
            }
            // The contact's info-loaded flag is cleared before its photo is shown.
            askContact.setInfoLoaded(false);

            ContactPhotoHelper photoHelper = ContactPhotoHelper.of(askContact);
            photoHelper.showPhoto(false, recordIcon);

            if(!TextUtils.isEmpty(advisoryHistoryBean.getLawyer().getPhone())){
                personPhone.setText(HistoryRecordManager.formatPhone(advisoryHistoryBean.getLawyer().getPhone()));
            }
        }

        // The conference record is only logged, never shown.
        if (confRecord != null && confRecord.getRecords() != null) {
            MxLog.info("会议信息不为空" + confRecord.getRecords().size());
        }
    }


    @Override
    public int getResID() {
        return R.layout.activity_advisory_history_record;
    }

    /**
     * Set only by fillViews and null until the lawyer's contact resolves. Because it is assigned
     * only inside the bean check, a non-null askContact also means advisoryBean is non-null.
     */
    private MHIContact askContact;

    View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(askContact != null){

                // The online check sends the record's service id and the contact id as a string;
                // online leads to a confirm dialog, offline to a toast.
                RecordRequestUtil.checkContactOnline(advisoryBean.getServiceId(), String.valueOf(askContact.getId()), new RecordRequestUtil.ContactOnline() {
                    @Override
                    public void onOnline() {
                        //在线，呼叫
                        DialogUtil.showMxSingleButtonDialog(AdvisoryDetatilActivity.this,
                                null, "是否回拨至律师处",
                                null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The previous call's watcher is detached before the field
                                        // is replaced, so only the latest call can open
                                        // SessionActivity.
                                        if (conference != null) {
                                            conference.removeWatcher(confWatcher);
                                        }
                                        // If callContactChecked returns null, no watcher is
                                        // attached and the field stays null.
                                        conference = CallUtil.callContactChecked(AdvisoryDetatilActivity.this, askContact, true, progressHandler);
                                        if (conference != null) {
                                            conference.addConfWatcher(confWatcher);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onOffline() {
                        //离线
                        WidgetUtil.showToast("律师已下班，暂时无法拨通");
                    }
                });

            }else{
                WidgetUtil.showToast("律师信息获取异常，暂时无法拨通");
            }
        }
    };

    /**
     * Most recent call placed from this screen; read by onDestroy and by the next recall.
     */
    private IMHConference conference;
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event) {
            // The parameter shadows the field, so the id passed to SessionActivity is the one from
            // the event's conference.
            MxLog.info(conference.isStarted());
            Intent intent = new Intent(AdvisoryDetatilActivity.this, SessionActivity.class);
            intent.putExtra("conferenceId", conference.getId());
            startActivity(intent);
        }
    };
}
