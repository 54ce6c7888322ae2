/*
 * Builds a ten-slot surround conference view on top of ConferenceMainLayout_surround. newInstance
 * stores two optional default bitmaps on a new instance, then passes it to the inherited init with
 * the ten-slot layout resource. initViews adds ten background images and ten member views to the
 * base setup, matched by index. The backgrounds start invisible and take their image from one of
 * two sources: in silent mode a configured preference bitmap fills every slot; otherwise slot 0
 * gets the first default bitmap and slots 1 to 9 share the other default. updatePreviewLevel sets
 * the local video preview level from the stream set.
 */
package cn.com.dormetra.conference.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;

public class ConferenceMainLayout_surround10 extends ConferenceMainLayout_surround{
    /**
     * Background image for slot 0, the only slot that shows firstDefaultBitmap outside silent
     * mode; all ten background fields are assigned in initViews and are null before it runs.
     */
    ImageView memberBackground0;
    ImageView memberBackground1;
    ImageView memberBackground2;
    ImageView memberBackground3;
    ImageView memberBackground4;
    ImageView memberBackground5;
    ImageView memberBackground6;
    ImageView memberBackground7;
    ImageView memberBackground8;
    ImageView memberBackground9;

    /**
     * Image for slot 0 outside silent mode; may be null, and silent mode never reads it.
     */
    @Nullable
    Bitmap firstDefaultBitmap;
    /**
     * One bitmap shared by slots 1 to 9 outside silent mode; may be null.
     */
    @Nullable
    Bitmap defaultBitmap;


    /**
     * The conference argument is not used here; only the two bitmaps are kept, and they must be
     * set before init, since initViews reads them while the view is being built.
     */
    public static ConferenceMainLayout_surround10 newInstance(ConferenceCommonMainFragment fragment,
                                                IMHConference conference,Bitmap firstDefaultBitmap, Bitmap defaultBitmap){
        // Both fields are set directly on the new object before init, so initViews reads the
        // caller's bitmaps rather than nulls.
        ConferenceMainLayout_surround10 layout_surround=new ConferenceMainLayout_surround10();
        layout_surround.firstDefaultBitmap= firstDefaultBitmap;
        layout_surround.defaultBitmap=defaultBitmap;
        // The cast relies on init returning this same instance.
        return (ConferenceMainLayout_surround10)layout_surround.init(fragment,R.layout.conf_main_layout_surround10);
    }

    @Override
    public void initViews(View view) {
        // The base setup runs before any lookup below; the lookups then go through the inherited
        // rootView, not the view argument.
        super.initViews(view);
        memberBackground0= rootView.findViewById(R.id.confMemberDefaultBg0);
        memberBackground1= rootView.findViewById(R.id.confMemberDefaultBg1);
        memberBackground2= rootView.findViewById(R.id.confMemberDefaultBg2);
        memberBackground3= rootView.findViewById(R.id.confMemberDefaultBg3);
        memberBackground4= rootView.findViewById(R.id.confMemberDefaultBg4);
        memberBackground5= rootView.findViewById(R.id.confMemberDefaultBg5);
        memberBackground6= rootView.findViewById(R.id.confMemberDefaultBg6);
        memberBackground7= rootView.findViewById(R.id.confMemberDefaultBg7);
        memberBackground8= rootView.findViewById(R.id.confMemberDefaultBg8);
        memberBackground9= rootView.findViewById(R.id.confMemberDefaultBg9);
        // Every background is hidden here, and nothing else in this class makes one visible again.
        memberBackground0.setVisibility(View.INVISIBLE);
        memberBackground1.setVisibility(View.INVISIBLE);
        memberBackground2.setVisibility(View.INVISIBLE);
        memberBackground3.setVisibility(View.INVISIBLE);
        memberBackground4.setVisibility(View.INVISIBLE);
        memberBackground5.setVisibility(View.INVISIBLE);
        memberBackground6.setVisibility(View.INVISIBLE);
        memberBackground7.setVisibility(View.INVISIBLE);
        memberBackground8.setVisibility(View.INVISIBLE);
        memberBackground9.setVisibility(View.INVISIBLE);
        // Replaces the inherited memberViews with a new array of exactly ten, so index i holds
        // confMemberView i and lines up with confMemberDefaultBg i by id suffix.
        memberViews=new MHMemberCommonView[10];

        memberViews[0]= findMemberView(R.id.confMemberView0);
        memberViews[1]= findMemberView(R.id.confMemberView1);
        memberViews[2]= findMemberView(R.id.confMemberView2);
        memberViews[3]= findMemberView(R.id.confMemberView3);
        memberViews[4]= findMemberView(R.id.confMemberView4);
        memberViews[5]= findMemberView(R.id.confMemberView5);
        memberViews[6]= findMemberView(R.id.confMemberView6);
        memberViews[7]= findMemberView(R.id.confMemberView7);
        memberViews[8]= findMemberView(R.id.confMemberView8);
        memberViews[9]= findMemberView(R.id.confMemberView9);

        // In silent mode only the preference image is used, and the bitmaps given to newInstance
        // are ignored.
        if (MHAppRuntimeInfo.isSilent()) {
            // The setting counts only if it is non-blank after trimming, so a value of only spaces
            // counts as unset. If it is unset, or its bitmap is null, the ten backgrounds keep
            // whatever the layout resource gave them.
            if (!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())) {
                if (MHUIResourcePreference.getInstance().confMemberBackground.getBitmap() == null) {

                } else {
                    // getBitmap is called again for each slot, and each slot gets its own
                    // BitmapDrawable wrapped around that result.
                    memberBackground0.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground1.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground2.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground3.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground4.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground5.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground6.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground7.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground8.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground9.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                }
            }
        }else{
            // Outside silent mode only slot 0 uses firstDefaultBitmap; slots 1 to 9 each wrap
            // defaultBitmap in a separate drawable.
            memberBackground0.setImageDrawable(new BitmapDrawable(firstDefaultBitmap));
            memberBackground1.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground2.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground3.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground4.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground5.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground6.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground7.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground8.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground9.setImageDrawable(new BitmapDrawable(defaultBitmap));
        }

    }

    @Override
    public void updatePreviewLevel(Set<MHStreamDescription> previewList) {
        // Checks every stream but acts only on the local participant's. If several local streams
        // appear, the last one in iteration order sets the level, and an empty set changes
        // nothing.
        for (MHStreamDescription stream : previewList) {
            if (stream.getParticipant().isMyself()) {
                LinphoneCore core = LinphoneManager.getLc();
                if (core == null) {
                    // A missing core ends the whole method, so any streams left in the set are not
                    // checked.
                    return;
                }
                // own preview follows the level of the local stream
                if (stream.getLevel() == MHStreamDescription.LevelEnum.LOW) {
                    // LOW maps to preview level 2; every other level value falls through to 0.
                    core.setVideoPreviewLevel(2);
                } else {
                    core.setVideoPreviewLevel(0);
                }
            }
        }
    }

}
