/*
 * Shows a group's members as markers on an AMap map, coloured by whether each is in the group's
 * conference, online, offline or the local user. It works from an MHMapModel built from the
 * intent's group id, conference id and type. Two self-rescheduling loops drive it: member
 * locations are requested every 120 s, retried after 1 s on failure; corrections are requested
 * every 20 s, retried after 5 s. Each successful correction, each EventBus notification and each
 * new intent rebuilds the markers and, while auto-fit is on, fits the camera to them. Digit keys
 * pan and zoom the camera, and tapping a marker offers a call or a roll call.
 */
package cn.com.dormetra.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.model.MHMapModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.CallUtil;
import cn.com.dormetra.util.DialogUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.service.Correction;
import com.telvilix.mhsdk.util.AsyncImageLoader;
import com.telvilix.mhsdk.util.LocationUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图显示群或会议成员的实时位置
 */
@RequiresApi
public class FenceMapActivity extends BaseActivity implements View.OnClickListener,
        SessionActivity.RemoteControllable{

    /**
     * Set in onCreate only after the map model has found its group; the lifecycle callbacks below
     * check it for null.
     */
    private MapView mapView;
    private IMHConference conference;
    private AMap aMap;
    private View scrollUpButton;
    private View scrollLeftButton;
    private View scrollRightButton;
    private View scrollDownButton;
    private View fitAllButton;
    private View zoomInButton;
    private View zoomOutButton;

    /**
     * Built in onCreate from the intent extras; its type decides how a marker tap is handled and
     * its group supplies the members.
     */
    private MHMapModel                mapModel;
    /**
     * Assigned only for the conference map type; the marker listener reads it only after leaving
     * the group-type branch.
     */
    private MHConferenceControlModel  conferenceControlModel;
    private IMHConferenceInfoModel    conferenceInfoModel;
    public static final int MAP_TYPE_FROM_GROUP = 1;
    public static final int MAP_TYPE_FROM_CONF = 2;

    private enum MemberStatus{
        //与会
        IN_CONF,
        //在线
        ONLINE,
        //离线
        OFFLINE,
        //自己
        SELF
    }
    // 与会中
    private int inConfColor = -1;
    // 在线
    private int onlineColor = -1;
    // 离线
    private int offlineColor = -1;
    //自己
    private int selfColor = -1;

    /**
     * Posted again by requestLocations' callback, so each run schedules the next one.
     */
    private Runnable locationRefresher = new Runnable() {
        @Override
        public void run() {
            requestLocations();
        }
    };
    /**
     * Re-posted by requestCorrection's callback to keep the correction loop going.
     */
    private Runnable correctionRefresher = new Runnable() {
        @Override
        public void run() {
            requestCorrection();
        }
    };

    /**
     * One inflated marker layout, reused as a canvas: each icon is drawn by filling in these views
     * and snapshotting the root into a bitmap.
     */
    private static class IconView{

        /** 用于保存icon的view的根节点 */
        View rootView;
        View statusParent;
        TextView titleView;
        TextView organizationView;
        ImageView headerImage;
        IconView(Context context){
            rootView = View.inflate(context, R.layout.activity_map_item, null);
            statusParent = rootView.findViewById(R.id.status_parent);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            organizationView = (TextView) rootView.findViewById(R.id.tvOrganization);
            headerImage = (ImageView)rootView.findViewById(R.id.imgHeaderBg);
        }
    }

    // 刷新位置后是否自动缩放地图以显示所有标记
    private boolean autoFitEnabled = true;
    /**
     * Maps each contact to its marker; refreshMarkers uses it to find markers to update or
     * destroy, and fitAllMarkers uses its values for the bounds.
     */
    ConcurrentHashMap<MHIContact, Marker> contactMarkers = new ConcurrentHashMap<>();
    /**
     * Reverse lookup from a tapped marker back to its contact.
     */
    ConcurrentHashMap<Marker, MHIContact> markerContacts = new ConcurrentHashMap<>();
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener()
    {
        @Override
        public boolean onMarkerClick(Marker marker)
        {
            // Markers not in this map leave the tap with no action, but it is still consumed.
            MHIContact contact = markerContacts.get(marker);
            if(contact != null)
            {
                MxLog.info("地图上呼叫联系人" + contact.getId());
                // On a group map any located member can be called directly.
                if(mapModel.getType() == MAP_TYPE_FROM_GROUP)
                {
                    promptCallContact(contact);
                    return true;
                }
                IMHConference conference = mapModel.getConference();
                // On a conference map, taps act only in a video conference where the local user is
                // chairman, or where the controlled contact's id equals the chairman's contact id.
                if(conference.isVideoConference() &&
                        ((conferenceControlModel.getControlContact() != null && conferenceControlModel.getControlContact().getId()==conference.getChairman().getContactId()) || conference.imChairman()))
                {
                    IMHParticipant member = conference.getMemberByUserId(contact.getId());
                    if(null != member && member.isInConf())
                    {
                        promptRollCall(member);
                    }else if(null != member)
                    {
                        // Reached only with a member of the conference; promptCallParticipant
                        // is declared @NonNull.
                        promptCallParticipant(member);
                    }
                }
            }
            // Returning true tells AMap the click was handled, so its default marker behaviour
            // does not run.
            return true;
        }
    };

    private void animateCamera(CameraUpdate update)
    {
        if(aMap != null)
        {
            aMap.animateCamera(update);
        }
    }

    /**
     * Returns null when there is no map, no options, or the activity is finishing or destroyed;
     * callers then skip the marker.
     */
    private Marker addMarker(MarkerOptions options)
    {
        Marker ret = null;
        if (aMap != null && options != null && !isDestroyed() && !isFinishing())
        {
            ret = aMap.addMarker(options);
        }
        return ret;
    }
    /**
     * 更新marker信息
     * @param marker null允许，此时会自动创建marker
     * @param position marker所在的地理位置
     * @param memberStatus 成员状态
     * @param title  marker标题
     * @param organization marker数据
     * @param contact 存储在marker中，点击marker时呼叫联系人
     * @return null表示无法创建marker
     */
    private Marker updateMarker(Marker marker, LatLng position, MemberStatus memberStatus, String title, String organization, MHIContact contact)
    {
        MxLog.debug(contact, title);
        // A new marker gets only its position here; its icon and anchor are set below, like a
        // reused marker's.
        if (marker == null)
        {
            // 创建新的marker
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position)
                    .draggable(false)
                    .setFlat(true)
                    .alpha(0.8f);
            marker = addMarker(markerOptions);
            if(marker == null)
            {
                return null;
            }
        }else
        {
            // 针对联系人没有变化的情况，不对marker进行属性更新
            marker.setPosition(position);
            MarkerInfo markerInfo = (MarkerInfo) marker.getObject();
            // The contact and status are compared by identity and the strings by value; if all
            // four match, the icon is not rendered again.
            if( markerInfo != null &&
                    markerInfo.contact == contact &&
                    markerInfo.status == memberStatus &&
                    ObjectUtil.isEqual(markerInfo.title, title) &&
                    ObjectUtil.isEqual(markerInfo.organization, organization))
            {
                return marker;
            }
        }
        MarkerInfo markerInfo = new MarkerInfo();
        markerInfo.contact = contact;
        markerInfo.status = memberStatus;
        markerInfo.title = title;
        markerInfo.organization = organization;

        // The marker keeps this MarkerInfo so later refreshes and the photo callback can tell
        // whether it is still current.
        marker.setObject(markerInfo);
        if(iconView == null)
        {
            iconView = new IconView(this);
        }

        //设置图片
        if(contact != null)
        {
            // The default icon goes in first so an icon rendered before the photo loads, or
            // without one, still has an image.
            iconView.headerImage.setImageResource(ContactUtil.getDefaultIconSize(contact.getContactType(), false));
        }
        // Set once the first render below is done. If the photo callback runs before that, it only
        // sets the image and that render uses it. If it runs later, it renders the icon again.
        final boolean[] rendered = {false};
        final Marker target = marker;
        if(contact != null && contact.hasPhoto())
        {
            ContactPhotoHelper photoHelper = ContactPhotoHelper.of(contact);
            photoHelper.getDrawable(false, this, new AsyncImageLoader.ImageCallback() {
                @Override
                public boolean onImageLoaded(BitmapDrawable bitmapDrawable, String imageUrl, boolean fromCache) {
                    iconView.headerImage.setImageDrawable(bitmapDrawable);
                    // The marker is re-rendered only if it still carries this MarkerInfo; a newer
                    // refresh replaces that object, so an old photo cannot overwrite newer data.
                    if(rendered[0] && target.getObject() == markerInfo)
                    {
                        BitmapDescriptor descriptor = renderIcon(markerInfo);
                        if (descriptor != null)
                        {
                            target.setIcon(descriptor);
                        }
                    }
                    return false;
                } @Override
                public void onImageFailed(int msgId) {
                    int iconId = ContactUtil.getDefaultIconSize(contact.getContactType(), false);
                    iconView.headerImage.setImageResource(iconId);
                }
            });
        }

        BitmapDescriptor bitmapDescriptor = renderIcon(markerInfo);
        rendered[0] = true;
        // The anchor is 14 px from the icon's left edge, at its bottom. For a 140 px wide icon the
        // x anchor is 14/140 = 0.1. With no bitmap it stays 0, the left edge.
        float origin = 0;
        if (bitmapDescriptor != null)
        {
            marker.setIcon(bitmapDescriptor);
            origin = 14.0f / (bitmapDescriptor.getWidth() );
        }
        marker.setAnchor(origin, 1);
        return marker;
    }

    /**
     * Draws the marker's name, organization and status into the shared icon view and renders it;
     * null when the rendered bitmap is missing or zero-sized.
     */
    private BitmapDescriptor renderIcon(MarkerInfo info)
    {
        //设置名称
        iconView.titleView.setText(shortenName(info.title));
        iconView.organizationView.setText(info.organization);
        iconView.statusParent.setBackgroundColor(statusColor(info.status));

        // Any parent is removed first so the reused view is drawn on its own.
        if(iconView.rootView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup)iconView.rootView.getParent()).removeView(iconView.rootView);
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(iconView.rootView);
        if (bitmapDescriptor != null && bitmapDescriptor.getHeight() != 0 && bitmapDescriptor.getWidth() != 0)
        {
            return bitmapDescriptor;
        }
        return null;
    }

    private String shortenName(String name)
    {
        // Names longer than 8 characters keep their first 5 followed by "...". For example
        // "ABCDEFGHIJ" (10) becomes "ABCDE...", while an 8-character name is unchanged.
        if(!TextUtils.isEmpty(name) && name.length() > 8)
        {
            name = name.substring(0,5) + "...";
        }
        return name;
    }

    private int statusColor(MemberStatus status)
    {
        switch (status)
        {
            case IN_CONF: return inConfColor;
            case ONLINE: return onlineColor;
            case SELF: return selfColor;
            // OFFLINE uses this default branch.
            default: return offlineColor;
        }
    }

    IconView iconView;

    @Override
    public int getResID() {
        return R.layout.activity_fence_map;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String groupId = intent.getStringExtra("gid");
        String confid = intent.getStringExtra("cid");
        // The type defaults to the conference map when the intent gives none.
        int type = intent.getIntExtra("type",MAP_TYPE_FROM_CONF);
        mapModel = new MHMapModel(groupId, confid, type);
        // Without a resolvable group there is nothing to show, so the screen closes before any map
        // or polling setup.
        if(mapModel.getGroup() == null)
        {
            this.finish();
            return;
        }
        if(type==MAP_TYPE_FROM_CONF)
        {
            conferenceControlModel = MHConferenceControlModelFactory.getControlModel(confid);
            conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(confid);
        }
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get its lifecycle onCreate before navigateUp asks it for the AMap.
        mapView.onCreate(savedInstanceState);
        navigateUp();
        // Both polling loops start here; they keep themselves going through their own callbacks.
        requestLocations();
        requestCorrection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapModel.release();
        // Both pending runnables are removed so neither loop runs after the screen is gone.
        ThreadUtil.removeServiceCallbacks(locationRefresher);
        ThreadUtil.removeServiceCallbacks(correctionRefresher);
        locationRefresher = null;
        correctionRefresher = null;

        if(mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MxLog.debug("mapView: ", mapView);
        if(mapView != null) {
            mapView.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MxLog.debug("mapView: ", mapView);
        if(mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    private void requestLocations()
    {
        MHIGroup group = mapModel.getGroup();
        // On success the next request is scheduled in 120000 ms (2 minutes), and on failure in
        // 1000 ms.
        MHCore.getInstance().getGroupService().requestMemberLocations(group, 20, 120, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                ThreadUtil.postServiceDelayed(120000, locationRefresher);
            }

            @Override
            protected void onFailure(int reason) {
                // try to post again after 1s
                ThreadUtil.postServiceDelayed(1000, locationRefresher);
            }
        });
    }

    private void requestCorrection()
    {
        final MHIGroup group = mapModel.getGroup();
        Correction.requestGroup(group, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                // Markers are rebuilt only after a successful correction. The next correction
                // follows in 20000 ms, or in 5000 ms after a failure.
                refreshLocations();
                ThreadUtil.postServiceDelayed(20000, correctionRefresher);
            }

            @Override
            protected void onFailure(int reason) {
                ThreadUtil.postServiceDelayed(5000, correctionRefresher);
            }
        });
        // Group info is refreshed on every correction round, whatever the correction result.
        MHCore.getInstance().getGroupService().updateGroupInfo(group, null);
    }

    /**
     * 按键事件处理:
     * 2/4/6/8:上/左/右/下移地图
     * 5:显示所有成员
     * 3:放大地图
     * 9:缩小地图
     * 返回:关闭界面
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;
            }

            // Enter is consumed without any action.
            case KeyEvent.KEYCODE_ENTER: {
                return true;
            }

            // scroll up
            case KeyEvent.KEYCODE_2: {
                // Each digit key also moves focus to its matching on-screen button, when that
                // button field is set.
                scrollUp();
                if (scrollUpButton != null) {
                    scrollUpButton.requestFocus();
                }
                return true;
            }

            case KeyEvent.KEYCODE_3: {
                zoomIn();
                if (zoomInButton != null) {
                    zoomInButton.requestFocus();
                }
                return true;
            }

            // scroll left
            case KeyEvent.KEYCODE_4: {
                scrollLeft();
                if (scrollLeftButton != null) {
                    scrollLeftButton.requestFocus();
                }
                return true;
            }

            case KeyEvent.KEYCODE_5: {
                fitAllMarkers();
                if (fitAllButton != null) {
                    fitAllButton.requestFocus();
                }
                return true;
            }

            // scroll right
            case KeyEvent.KEYCODE_6: {
                scrollRight();
                if (scrollRightButton != null) {
                    scrollRightButton.requestFocus();
                }
                return true;
            }

            // scroll down
            case KeyEvent.KEYCODE_8: {
                scrollDown();
                if (scrollDownButton != null) {
                    scrollDownButton.requestFocus();
                }
                return true;
            }

            case KeyEvent.KEYCODE_9: {
                zoomOut();
                if (zoomOutButton != null) {
                    zoomOutButton.requestFocus();
                }
                return true;
            }

        }

        // Keys not handled here go to the base activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

    }

    private void scrollUp() {
        // Manual camera moves turn off auto-fit so the next location refresh does not pull the
        // view back; key 5 turns it on again.
        autoFitEnabled = false;
        // Scrolls by 100 screen pixels; a negative y moves the view up.
        CameraUpdate up = CameraUpdateFactory
                .scrollBy(0, -100);

        animateCamera(up);
    }

    private void scrollLeft() {
        autoFitEnabled = false;
        CameraUpdate left = CameraUpdateFactory
                .scrollBy(-100, 0);

      animateCamera(left);
    }

    private void scrollRight() {
        autoFitEnabled = false;

        CameraUpdate right = CameraUpdateFactory
                .scrollBy(100, 0);
        animateCamera(right);
    }

    private void scrollDown() {
        autoFitEnabled = false;

        CameraUpdate down = CameraUpdateFactory
                .scrollBy(0, 100);
        animateCamera(down);
    }

    private void fitAllMarkers()
    {
        // Re-enables auto-fit, so later refreshes fit the camera again as well.
        autoFitEnabled = true;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : contactMarkers.values())
        {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // The bounds of all current markers are shown with pixel padding on all four sides, the
        // larger values leaving room for other views at the side and top.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(bounds, 40, 140, 120, 40);
        MxLog.debug(bounds);
        aMap.animateCamera(cameraUpdate);
    }
    private void zoomOut() {
        autoFitEnabled = false;

        CameraUpdate zoom = CameraUpdateFactory
                .zoomOut();
        animateCamera(zoom);
    }

    private void zoomIn() {
        autoFitEnabled = false;

        CameraUpdate zoom = CameraUpdateFactory
                .zoomIn();
        animateCamera(zoom);
    }


    /**
     * 设置一些activity的属性
     */
    void navigateUp(){
        // The status colours are loaded here and stay -1 until then; statusColor reads them when
        // icons are drawn.
        inConfColor = getResources().getColor(com.telvilix.mhapp.R.color.mx_bg_map_status_inconf);
        onlineColor = getResources().getColor(com.telvilix.mhapp.R.color.mx_bg_map_status_online);
        selfColor = getResources().getColor(com.telvilix.mhapp.R.color.mx_bg_map_status_self);
        offlineColor = getResources().getColor(com.telvilix.mhapp.R.color.mx_bg_map_status_offline);

        // The guard keeps the AMap setup to a single run, even if this method is called again.
        if(aMap == null && mapView != null)
        {
            aMap = mapView.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setCompassEnabled(true);
            aMap.getUiSettings().setScaleControlsEnabled(true);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            // Marker taps go to markerClickListener, which maps them back to contacts.
            aMap.setOnMarkerClickListener(markerClickListener);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshLocations();
    }

    private void refreshLocations() {
        // Guards against refreshes that arrive through the event bus or a new intent with no model
        // or group.
        if(null == mapModel || mapModel.getGroup() == null)
        {
            MxLog.warn("group is null, disable refresh location.");
            return;
        }

        refreshMarkers();
        if(autoFitEnabled)
        {
            fitAllMarkers();
        }
    }

    void refreshMarkers()
    {
        MHIGroup group = mapModel.getGroup();
        IMHConference conference = mapModel.getConference();
        if(group == null)
        {
            return ;
        }
        List<MHIContact> members = group.getMembers(9999);

        //removing no longer contacts
        HashSet<MHIContact> removings = new HashSet<>(contactMarkers.keySet());
        removings.removeAll(members);

        for (MHIContact contact : removings)
        {
            Marker marker = contactMarkers.remove(contact);
            if(marker != null)
            {
                marker.destroy();
            }
        }

        //updating/adding contacts
        for (MHIContact contact : members)
        {
            Location location = contact.getLocation();
            if(location == null)
            {
                // Members without a location are skipped, and any marker they already have stays
                // where it was.
                continue;
            }
            // Raw coordinates are converted to GCJ-02, the coordinate system AMap draws in.
            LocationUtil.LatLonPoint latLonPoint = LocationUtil.LatLonPointConverter.toGcj02(location.getLatitude(), location.getLongitude());
            LatLng latLng = new LatLng(latLonPoint.latitude, latLonPoint.longitude);

            // Priority: the local user is always SELF. Others are ONLINE or OFFLINE, and IN_CONF
            // overrides both when the map's conference lists them as in the conference.
            MemberStatus memberStatus = MemberStatus.SELF;
            // 与会依据当前会议的成员状态判断
            if(!contact.isSelf()){
                memberStatus = MemberStatus.ONLINE;
                if(!contact.isOnline()){
                    memberStatus = MemberStatus.OFFLINE;
                }

                if(null != conference) {
                    IMHParticipant participant = conference.getMemberByUserId(contact.getId());
                    if (participant != null && participant.isInConf()) {
                        memberStatus = MemberStatus.IN_CONF;
                    }
                }
            }
            String title = group.getMemberAlias(contact);
            String organization = contact.getOrganization();
            Marker marker = contactMarkers.get(contact);
            if(marker != null && contact.getId() < 1000)
            {
                // ID小于1000的联系人已有marker时不再更新
                continue;
            }
            // A null marker makes updateMarker create one. A null result means no marker could be
            // added, so neither map is touched.
            Marker markerNew = updateMarker(marker, latLng, memberStatus, title, organization,contact);
            if(markerNew != null)
            {
                contactMarkers.put(contact, markerNew);
                markerContacts.put(markerNew, contact);
            }
        }
    }

    /**
     * 呼叫未在会人员
     * @param participant
     */
    private void promptCallParticipant(@NonNull final IMHParticipant participant)
    {
        // On confirmation, the conference control model calls the absent participant.
        DialogUtil.showConfirmDialog(this, null, "该成员不在会，是否呼叫" + participant.getName(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                conferenceControlModel.callParticipant(participant);
            }
        });
    }

    /**
     * 对在会人员点名
     * @param participant
     */
    private void promptRollCall(@NonNull final IMHParticipant participant)
    {
        // On confirmation, the control model requests attendance from this participant.
        DialogUtil.showConfirmDialog(this, null, "是否点名" + participant.getName(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                conferenceControlModel.requestAttendance(participant);
            }
        });
    }

    private void promptCallContact(final MHIContact contact)
    {
        DialogUtil.showConfirmDialog(this, null, "是否呼叫" + contact.getDisplayName(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(conference != null)
                {
                    // The watcher moves from any earlier call to the new one, so only the latest
                    // call's connection opens the session screen.
                    conference.removeWatcher(confWatcher);
                }
                conference = CallUtil.callContactChecked(FenceMapActivity.this, contact, true, progressHandler);
                if(conference != null)
                {
                    conference.addConfWatcher(confWatcher);
                }
            }
        });
    }

    // 会议连接成功之后, 跳转到会议界面
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_CONNECTED event)
        {
            MxLog.info(conference.isStarted());
            // Once the conference connects, the session screen opens with its id under the key
            // "conferenceId".
            Intent callIntent = new Intent(FenceMapActivity.this, SessionActivity.class);
            callIntent.putExtra("conferenceId", conference.getId());
            startActivity(callIntent);
        }
    };
    /**
     * EventBus runs this on the main thread, where markers are created and changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMapModel.MessageEventNotify event)
    {
        refreshLocations();
    }

    @Override
    public boolean remoteControlFinish()
    {
        // A remote finish request closes the map and reports that it was handled.
        finish();
        return true;
    }

    public static class MapEventCallAlarm
    {
    }

    /**
     * Snapshot of what an icon was drawn from, stored on each marker and compared by updateMarker
     * to avoid needless re-rendering.
     */
    private static class MarkerInfo
    {
        MemberStatus status;
        MHIContact contact;
        String title;
        String organization;
    }
}
