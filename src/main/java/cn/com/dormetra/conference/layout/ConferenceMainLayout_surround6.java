/*
 * Builds a six-slot surround conference view on top of ConferenceMainLayout_surround. newInstance
 * stores two optional default bitmaps on a new instance, then hands it to the inherited init with
 * the six-slot layout resource. initViews adds six hidden background images and six member views
 * to the base setup, matched by index. In silent mode the backgrounds all take a configured
 * preference bitmap; otherwise slot 0 gets the first default bitmap and slots 1 to 5 share the
 * other default.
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

public class ConferenceMainLayout_surround6 extends ConferenceMainLayout_surround {
    ImageView memberBackground0;
    ImageView memberBackground1;
    ImageView memberBackground2;
    ImageView memberBackground3;
    ImageView memberBackground4;
    ImageView memberBackground5;
    /**
     * Image for slot 0 outside silent mode only; may be null.
     */
    @Nullable
    Bitmap firstDefaultBitmap;
    /**
     * One bitmap shared by slots 1 to 5 outside silent mode; may be null.
     */
    @Nullable
    Bitmap defaultBitmap;


    /**
     * The conference argument is not used; the bitmaps are stored before init because
     * initViews reads them during inflation.
     */
    public static ConferenceMainLayout_surround6 newInstance(ConferenceCommonMainFragment fragment,
                                                IMHConference conference,Bitmap firstDefaultBitmap, Bitmap defaultBitmap){
        // The bitmaps are assigned before init, and the cast relies on init returning this same
        // object.
        ConferenceMainLayout_surround6 layout_surround=new ConferenceMainLayout_surround6();
        layout_surround.firstDefaultBitmap=firstDefaultBitmap;
        layout_surround.defaultBitmap=defaultBitmap;
        return (ConferenceMainLayout_surround6)layout_surround.init(fragment,R.layout.conf_main_layout_surround6);

    }
    @Override
    public void initViews(View view) {
        // The base setup runs first; the lookups below go through the inherited rootView, not the
        // view argument.
        super.initViews(view);
        memberBackground0= rootView.findViewById(R.id.confMemberDefaultBg0);
        memberBackground1= rootView.findViewById(R.id.confMemberDefaultBg1);
        memberBackground2= rootView.findViewById(R.id.confMemberDefaultBg2);
        memberBackground3= rootView.findViewById(R.id.confMemberDefaultBg3);
        memberBackground4= rootView.findViewById(R.id.confMemberDefaultBg4);
        memberBackground5= rootView.findViewById(R.id.confMemberDefaultBg5);
        // All six backgrounds start hidden, and this class never shows them again.
        memberBackground0.setVisibility(View.INVISIBLE);
        memberBackground1.setVisibility(View.INVISIBLE);
        memberBackground2.setVisibility(View.INVISIBLE);
        memberBackground3.setVisibility(View.INVISIBLE);
        memberBackground4.setVisibility(View.INVISIBLE);
        memberBackground5.setVisibility(View.INVISIBLE);
        // A new array of exactly six replaces the inherited memberViews; index i holds
        // confMemberView i.
        memberViews=new MHMemberCommonView[6];

        memberViews[0]= findMemberView(R.id.confMemberView0);
        memberViews[1]= findMemberView(R.id.confMemberView1);
        memberViews[2]= findMemberView(R.id.confMemberView2);
        memberViews[3]= findMemberView(R.id.confMemberView3);
        memberViews[4]= findMemberView(R.id.confMemberView4);
        memberViews[5]= findMemberView(R.id.confMemberView5);
        // In silent mode only the preference image is used, so the newInstance bitmaps go unused.
        if (MHAppRuntimeInfo.isSilent()) {
            // A setting that is blank after trimming, or one whose bitmap is null, leaves all six
            // backgrounds with whatever the layout resource set.
            if (!TextUtils.isEmpty(MHUIResourcePreference.getInstance().confMemberBackground.get().trim())) {
                if (MHUIResourcePreference.getInstance().confMemberBackground.getBitmap() == null) {

                } else {
                    // getBitmap runs once per slot, and each slot wraps the result in its own
                    // BitmapDrawable.
                    memberBackground0.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground1.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground2.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground3.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground4.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                    memberBackground5.setImageDrawable(new BitmapDrawable(MHUIResourcePreference.getInstance().confMemberBackground.getBitmap()));
                }
            }
        }else{
            // Slot 0 alone takes firstDefaultBitmap; slots 1 to 5 each wrap defaultBitmap
            // separately.
            memberBackground0.setImageDrawable(new BitmapDrawable(firstDefaultBitmap));
            memberBackground1.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground2.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground3.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground4.setImageDrawable(new BitmapDrawable(defaultBitmap));
            memberBackground5.setImageDrawable(new BitmapDrawable(defaultBitmap));
        }

    }

}
