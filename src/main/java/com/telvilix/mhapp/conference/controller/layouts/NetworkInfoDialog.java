/*
 * Shows a dialog of packet-loss figures for a conference. It lists download rows for remote
 * participants plus a closing local audio row, and shows two fields for local upload audio and
 * video loss. The constructor picks speakers or locked members from the conference info model.
 * onCreate binds views, sizes the window and builds the row lists before the adapter wraps
 * downItems. Each show starts a timer that, while the dialog is showing, redraws the list and
 * recomputes the local figures on the main thread, and onStop disposes it. Because each update
 * uses the adapter and the bound views, onCreate must have run before the first tick.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.entity.NetworkInfoItem;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 显示网络状况的dialog
 *
 */

public class NetworkInfoDialog extends AlertDialog {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that.
     */
    @BindView(R.id.recycler_loss_rate)
    RecyclerView recyclerLossRate;

    @BindView(R.id.txt_local_audio_loss_rate)
    TextView txtLocalAudioLossRate;

    @BindView(R.id.txt_local_video_loss_rate)
    TextView txtLocalVideoLossRate;

    private DisplayMetrics displayMetrics;

    NetworkInfoAdapter adapter;

    /**
     * Rows shown in the list; the adapter holds this same list object, so its contents are what
     * every redraw reads.
     */
    List<NetworkInfoItem> downItems = new ArrayList<>();

    /**
     * The HIGH and LOW local upload video items, averaged into the local video field;
     * addUploadItems replaces this list with a new one.
     */
    List<NetworkInfoItem> uploadVideoItems = new ArrayList<>();

    List<NetworkInfoItem> uploadAudioItems = new ArrayList<>();

    /**
     * Participants whose download rows are built; the constructor replaces this with the model's
     * speaker or locked list.
     */
    List<IMHParticipant> participants = new ArrayList<>();

    private Activity activity;

    IMHConferenceInfoModel infoModel;

    private IMHConference conference;

    /**
     * Handle to the running refresh timer; null before the first show and after onStop.
     */
    private Disposable refreshDisposable;

    /**
     * isShowSpeakers chooses the speaker list over the locked list; only the list reference is
     * kept here, and rows are built from it later in onCreate.
     */
    public NetworkInfoDialog(@NonNull Activity context, IMHConference conference, boolean isShowSpeakers) {
        super(context, R.style.Dialog_Translucent);
        this.activity = context;
        this.conference = conference;
        this.infoModel = MHConferenceModelFactory.getInstance().getInfoModel(conference);

        if (isShowSpeakers) {
            this.participants = infoModel.getSpeakerList();
        } else {
            this.participants = infoModel.getLockedList();
        }
    }


    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_layout_conf_network_info_detail);

        // Views are bound against layout_container, so every bound id must live inside that
        // container.
        View container = findViewById(R.id.layout_container);
        ButterKnife.bind(this, container);


        displayMetrics = activity.getResources().getDisplayMetrics();

        setupWindow();

        // Must follow the bind call, since recyclerLossRate is null until then.
        initRecyclerView();
    }

    @SuppressLint("CheckResult")
    @Override
    public void show() {
        super.show();
        // Each call to show starts a new interval subscription, replacing any earlier one; it is
        // disposed when the dialog stops.
        startRefreshing();
    }


    @SuppressLint("CheckResult")
    public void startRefreshing() {
        // Disposing the earlier subscription keeps at most one timer alive when show is called
        // again.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        // The first tick comes after 2 seconds, then one every 5; ticks while hidden are dropped,
        // and results move to the main thread because they touch views. An error ends the
        // subscription, so no refresh happens again until the next show.
        refreshDisposable = Observable
                .interval(2, 5, TimeUnit.SECONDS)
                .filter(aLong -> isDialogShowing(aLong))
                .flatMap(aLong -> refreshItems(aLong))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateLossRates(aLong), throwable -> handleError(throwable));
    }

    /**
     * Filter predicate for the timer; the tick value itself is not used.
     */
    final boolean isDialogShowing(Long aLong) throws Exception {
        return this.isShowing();
    }

    /**
     * Calls getValue on each download row, then passes the same tick on as a one-item observable.
     */
    private ObservableSource<Long> refreshItems(Long aLong) throws Exception {
        for (NetworkInfoItem item : downItems) {
            item.getValue();
        }

        return Observable.<Long>just(aLong);
    }

    /**
     * Runs on the main thread; notifyDataSetChanged makes every visible row reread its item in
     * onBindViewHolder, then both local fields are recomputed.
     */
    private void updateLossRates(
            Long aLong
    ) throws Exception {
        adapter.notifyDataSetChanged();
        txtLocalVideoLossRate.setText(getLocalVideoLossRate());
        txtLocalAudioLossRate.setText(getLocalAudioLossRate());
    }

    private static void handleError(Throwable throwable) throws Exception {
        boolean isNumberFormat = throwable instanceof NumberFormatException;
    }

    /**
     * Builds a fresh upload-audio item for the local participant on each call and turns its
     * percent sign into a space, so "3%" is shown as "3 ".
     */
    private String getLocalAudioLossRate() {
        NetworkInfoItem item = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Audio, conference.getMyself(), null);
        String itemValue = item.getItemValue();
        itemValue = itemValue.replace('%', ' ');
        return itemValue;
    }

    /**
     * Averages only the positive loss values of the upload video items, leaving zero, negative or
     * unparsable ones out of both sum and count. For "4%" and "2%" the values are 4 and 2, so the
     * result is 6 / 2 = "3.0". For "0%" and a value that does not parse, count stays 0, and the
     * result is "0.0".
     */
    private String getLocalVideoLossRate() {
        float value = 0f;
        int count = 0;
        float loss = 0f;

        for (NetworkInfoItem item : uploadVideoItems) {
            // Reset for each item, so a failed parse counts as 0 instead of reusing the previous
            // item's loss.
            loss = 0f;
            try {
                // Replacing % with a space leaves trailing whitespace, which parseFloat trims.
                String lossValue = item.getItemValue().replace('%', ' ');
                loss = Float.parseFloat(lossValue);
            } catch (NumberFormatException e) {

            }

            if (loss > 0) {
                value += loss;
                count++;
            }
        }

        // max(count, 1) avoids dividing by zero when no item had a positive loss.
        value = value / Math.max(count, 1);
        return "" + value;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stopping the timer here means no update runs on a hidden dialog; the next show starts a new
     * one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    /**
     * Upload items are built first, then downItems is filled before the adapter wraps it; the
     * adapter keeps that same list rather than a copy.
     */
    private void initRecyclerView() {
        addUploadItems();
        collectDownItems();

        adapter = new NetworkInfoAdapter(this.downItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerLossRate.setLayoutManager(layoutManager);
        recyclerLossRate.setAdapter(adapter);
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window != null) {
            // The display comes from the application's top activity, not from the activity passed
            // to this dialog.
            Display defaultDisplay = PhoneCallApplication.getInstance().getTopActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);

            // Clearing the decor padding keeps the MATCH_PARENT width below from being inset by
            // the default dialog padding.
            window.getDecorView().setPadding(0, 0, 0, 0);

            int orientation = activity.getResources().getConfiguration().orientation;
            int layoutWidth;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the dialog is pinned to the top at full width, with its height
                // following its content.
                int gravity = Gravity.TOP;
                window.setGravity(gravity);
                layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }

        // Both the back key and a touch outside the dialog dismiss it.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Adds rows for eligible participants in list order, then the local audio download row, so the
     * local row comes last.
     */
    private void collectDownItems() {
        for (IMHParticipant participant : participants) {
            addParticipantItem(participant);
        }
        downItems.add(new NetworkInfoItem(NetworkInfoItem.ShowType.Down_Audio, conference.getMyself(), null));
    }

    private void addUploadItems() {
        // With no conference, uploadVideoItems stays empty and the local video field reads "0.0".
        if (conference == null) {
            return;
        }

        NetworkInfoItem uploadVideoItem = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Vedio, conference.getMyself(), MHStreamDescription.LevelEnum.HIGH);
        NetworkInfoItem uploadVideoItem2 = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Vedio, conference.getMyself(), MHStreamDescription.LevelEnum.LOW);
        NetworkInfoItem uploadAudioItem = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Audio, conference.getMyself(), null);

        uploadVideoItems = new ArrayList<>();
        uploadVideoItems.add(uploadVideoItem);
        uploadVideoItems.add(uploadVideoItem2);
        uploadAudioItems.add(uploadAudioItem);
    }

    private void addParticipantItem(IMHParticipant participant) {
        // Skips null entries, the local user and members not in the conference, so each remaining
        // participant adds at most one row.
        if (participant == null) {
            return;
        } else if (participant.isMyself()) {
            return;
        } else if (!participant.isInConf()) {
            return;
        }

        // 先加LOW，如果LOW不存在，则依次尝试MEDIUM、HIGH、PPT
        if (participant.getVideoStream(MHStreamDescription.LevelEnum.LOW) != null) {
            NetworkInfoItem networkInfoItem = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, participant, MHStreamDescription.LevelEnum.LOW);
            downItems.add(networkInfoItem);
        } else if (participant.getVideoStream(MHStreamDescription.LevelEnum.MEDIUM) != null) {
            NetworkInfoItem networkInfoItem2 = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, participant, MHStreamDescription.LevelEnum.MEDIUM);
            downItems.add(networkInfoItem2);
        } else if (participant.getVideoStream(MHStreamDescription.LevelEnum.HIGH) != null) {
            NetworkInfoItem networkInfoItem3 = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, participant, MHStreamDescription.LevelEnum.HIGH);
            downItems.add(networkInfoItem3);
        } else if (participant.getVideoStream(MHStreamDescription.LevelEnum.PPT) != null) {
            // A participant with none of the four stream levels gets no row.
            NetworkInfoItem networkInfoItem4 = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, participant, MHStreamDescription.LevelEnum.PPT);
            downItems.add(networkInfoItem4);
        }

    }

    /**
     * Wired to the close icon by the binding class, which calls this method on click.
     */
    @OnClick(R.id.iv_close)
    public void onClick() {
        this.dismiss();
    }


    /**
     * Reads the dialog's downItems by reference; each bind takes the item's current name and
     * value.
     */
    class NetworkInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<NetworkInfoItem> items = null;

        public NetworkInfoAdapter(List<NetworkInfoItem> items) {
            this.items = items;
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {
            View view = LayoutInflater.from(NetworkInfoDialog.this.getContext())
                    .inflate(R.layout.layout_network_info_item2, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(
                @NonNull ViewHolder holder,
                int position
        ) {
            NetworkInfoItem networkInfoItem = this.items.get(position);
            holder.setName(networkInfoItem.getItemName());
            String loss = networkInfoItem.getItemValue();
            // Percent signs become spaces, in the same format as the local audio field.
            loss = loss.replace('%', ' ');
            holder.setLossRate(loss);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, so item_name and item_value
     * must both exist in layout_network_info_item2.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_name)
        TextView txtName;

        @BindView(R.id.item_value)
        TextView txtLossRate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setName(String name) {
            txtName.setText(name);
        }

        public void setLossRate(String loss) {
            txtLossRate.setText(loss);
        }
    }

}
