/*
 * Builds an eight-slot surround conference view on top of ConferenceMainLayout_surround.
 * newInstance puts two optional default bitmaps on a new instance before calling the inherited
 * init with the eight-slot layout resource. initViews adds eight background images and eight
 * member views to the base setup, paired by index. The backgrounds start invisible. Their image
 * comes from a configured preference bitmap for every slot in silent mode; otherwise slot 0 gets
 * the first default bitmap and slots 1 to 7 share the other default.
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
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MHUIResourcePreference;

import org.jetbrains.annotations.Nullable;

public class ConferenceMainLayout_surround8 extends ConferenceMainLayout_surround{
    /**
     * Background for slot 0, the only slot that shows firstDefaultBitmap outside silent mode; the
     * eight background fields stay null until initViews assigns them.
     */
    ImageView memberBackground0;
    ImageView memberBackground1;
    ImageView memberBackground2;
    ImageView memberBackground3;
    ImageView memberBackground4;
    ImageView memberBackground5;
    ImageView memberBackground6;
    ImageView memberBackground7;
    /**
     * Image for slot 0 outside silent mode; may be null and is not read in silent mode.
     */
    @Nullable
    Bitmap firstDefaultBitmap;
    /**
     * One bitmap shared by slots 1 to 7 outside silent mode; may be null.
     */
    @Nullable
    Bitmap defaultBitmap;

    /**
     * The conference argument is not used; both bitmaps must be stored before init,
     * because initViews runs during inflation and reads them.
     */
    public static ConferenceMainLayout_surround8 newInstance(ConferenceCommonMainFragment fragment,
                                                       IMHConference conference,Bitmap firstDefaultBitmap, Bitmap defaultBitmap){
        // The fields are written straight after construction and before init, so initViews sees
        // the caller's bitmaps rather than nulls.
        ConferenceMainLayout_surround8 layout_surround=new ConferenceMainLayout_surround8();
        layout_surround.firstDefaultBitmap=firstDefaultBitmap;
        layout_surround.defaultBitmap=defaultBitmap;
        // The cast holds only while init returns this instance.
        return (ConferenceMainLayout_surround8)layout_surround.init(fragment,R.layout.conf_main_layout_surround8);
    }

    @Override
    public void initViews(View view) {
        // The base setup runs before the lookups, which use the inherited rootView rather than the
        // view argument.
        super.initViews(view);
        memberBackground0= rootView.findViewById(R.id.confMemberDefaultBg0);
        memberBackground1= rootView.findViewById(R.id.confMemberDefaultBg1);
        memberBackground2= rootView.findViewById(R.id.confMemberDefaultBg2);
        memberBackground3= rootView.findViewById(R.id.confMemberDefaultBg3);
        memberBackground4= rootView.findViewById(R.id.confMemberDefaultBg4);
        memberBackground5= rootView.findViewById(R.id.confMemberDefaultBg5);
        memberBackground6= rootView.findViewById(R.id.confMemberDefaultBg6);
        memberBackground7= rootView.findViewById(R.id.confMemberDefaultBg7);
        // Each of the eight backgrounds is hidden here, and no code in this class makes it visible
        // again.
        memberBackground0.setVisibility(View.INVISIBLE);
        memberBackground1.setVisibility(View.INVISIBLE);
        memberBackground2.setVisibility(View.INVISIBLE);
        memberBackground3.setVisibility(View.INVISIBLE);
        memberBackground4.setVisibility(View.INVISIBLE);
        memberBackground5.setVisibility(View.INVISIBLE);
        memberBackground6.setVisibility(View.INVISIBLE);
        memberBackground7.setVisibility(View.INVISIBLE);
        // A new array of exactly eight replaces the inherited memberViews, so index i holds
        // confMemberView i and matches confMemberDefaultBg i by id suffix.
        memberViews=new MHMemberCommonView[8];
        memberViews[0]= findMemberView(R.id.confMemberView0);
        memberViews[1]= findMemberView(R.id.confMemberView1);
        memberViews[2]= findMemberView(R.id.confMemberView2);
        memberViews[3]= findMemberView(R.id.confMemberView3);
        memberViews[4]= findMemberView(R.id.confMemberView4);
        memberViews[5]= findMemberView(R.id.confMemberView5);
        memberViews[6]= findMemberView(R.id.confMemberView6);
        memberViews[7]= findMemberView(R.id.confMemberView7);
        // In silent mode the preference image is the only source; firstDefaultBitmap and
        // defaultBitmap are ignored.
        if (MHAppRuntimeInfo.isSilent()) {
            // A setting of only spaces trims to empty and counts as unset. Unset, or set with a
            // null bitmap, the eight backgrounds keep what the layout resource gave them.
            if (!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())) {
                if (MHUIResourcePreference.getInstance().confMemberBackground.getBitmap() == null) {

                } else {
                    // getBitmap is fetched again for every slot, and each slot gets its own
                    // BitmapDrawable around it.
                    memberBackground0.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground1.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground2.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground3.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground4.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground5.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground6.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground7.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                }
            }
        }else{
            // Outside silent mode slot 0 alone uses firstDefaultBitmap; slots 1 to 7 each wrap
            // defaultBitmap in a separate drawable.
            memberBackground0.setImageDrawable(new BitmapDrawable(firstDefaultBitmap));
            memberBackground1.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground2.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground3.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground4.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground5.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground6.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground7.setImageDrawable(new BitmapDrawable(defaultBitmap));
        }

    }

}
