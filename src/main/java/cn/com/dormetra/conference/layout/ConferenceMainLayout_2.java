/*
 * A two-member main layout that inflates conf_main_layout_2, finds two placeholder images and two
 * member views, and styles them in applyLayout. Placeholders are hidden off TV. On TV they get the
 * configured background bitmap in silent mode, or the two bitmaps passed to newInstance otherwise.
 * Every member gets a cover border, and TV members also get a decoder offset. The stream level
 * rises to HIGH only for a guide conference on TV.
 */
package cn.com.dormetra.conference.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

import org.jetbrains.annotations.Nullable;

public class ConferenceMainLayout_2 extends ConferenceMainLayout {
    MHMemberCommonView[] memberViews = new MHMemberCommonView[2];
    ImageView defaultBgLeft;
    ImageView defaultBgRight;

    /**
     * Both bitmaps are supplied by newInstance and may be null. They are used only on TV outside
     * silent mode.
     */
    @Nullable
    Bitmap backgroundBitmapLeft;
    @Nullable Bitmap backgroundBitmapRight;

    public static ConferenceMainLayout_2 newInstance(ConferenceCommonMainFragment mainFragment, IMHConference iMHConference,
                                                     Bitmap bgBitmapLeft, Bitmap bgBitmapRight) {
        ConferenceMainLayout_2 fragment = new ConferenceMainLayout_2();
        fragment.mainFragment = mainFragment;
        fragment.backgroundBitmapLeft = bgBitmapLeft;
        fragment.backgroundBitmapRight = bgBitmapRight;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.conf_main_layout_2;
    }

    @Override
    public void initViews(View view) {
        defaultBgLeft = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg0);
        defaultBgRight = (ImageView) rootView.findViewById(R.id.confMemberDefaultBg1);
        // Off TV the placeholders are hidden before any image is chosen, and applyLayout sets
        // images only on TV.
        if(!MHConstants.isTv()) {
            defaultBgLeft.setVisibility(View.INVISIBLE);
            defaultBgRight.setVisibility(View.INVISIBLE);
        }
        memberViews[0] = findMemberView(R.id.confMemberView0);
        memberViews[1] = findMemberView(R.id.confMemberView1);
        applyLayout();
    }
    @Override
    public void initData(Activity context, View rootView) {

    }

    void applyLayout() {
        memberViews[0].setFocusable(true);
        memberViews[1].setFocusable(true);
        applyDecoderOffsets();
        if (MHConstants.isTv()) {
            // In silent mode the preference bitmap is used only if its string is non-blank and the
            // bitmap is non-null. Otherwise the placeholders keep their layout images, and the
            // passed bitmaps are ignored.
            if(MHAppRuntimeInfo.isSilent()) {
                if(!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())
                        &&(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()!=null)){
                    defaultBgLeft.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    defaultBgRight.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                }
            }else{
                // Each side is built from its own bitmap.
                defaultBgLeft.setImageDrawable(new BitmapDrawable(backgroundBitmapLeft));
                defaultBgRight.setImageDrawable(new BitmapDrawable(backgroundBitmapRight));
            }
        }
    }

    private void applyDecoderOffsets() {
        for (int index = 0; index < memberViews.length; index++) {
            // Only TV decoders get the MHTVSurfaceView cast and the offset; the border style is
            // set on every device.
            if(MHConstants.isTv()){
                ((MHTVSurfaceView) (memberViews[index].getDecoderView())).setDecoderOffset(null, 0, 0, 0, 4);
            }
            memberViews[index].setCoverBorderLineStyle(2, 8, null, null);
        }
    }

    @Override
    @NonNull
    public MHMemberCommonView[] getNestedFragmentManager() {
        return memberViews;
    }

    @Override
    public MHStreamDescription.LevelEnum getStreamLevel(MHMemberCommonView memberView) {
        // Example: on a phone this returns MEDIUM. On TV it returns HIGH when a current conference
        // exists and its isGuide() is true, and MEDIUM when there is no conference or it is not a
        // guide.
        if (!MHConstants.isTv()) {
            return MHStreamDescription.LevelEnum.MEDIUM;
        }
        if (getCurrentConference2() != null && getCurrentConference2().isGuide()) {
            return MHStreamDescription.LevelEnum.HIGH;
        }
        return MHStreamDescription.LevelEnum.MEDIUM;
    }

    @Override
    public void onPrepareMemberMenu(MHMemberCommonView selectedView, IMHParticipant participant, Menu menu) {
        super.onPrepareMemberMenu(selectedView, participant, menu);
        // Off TV the menu_show_in_main item is hidden after the base hook runs; the base hook
        // itself does nothing.
        if(!MHConstants.isTv()) {
            menu.findItem(R.id.menu_show_in_main).setVisible(false);
        }
    }
}
