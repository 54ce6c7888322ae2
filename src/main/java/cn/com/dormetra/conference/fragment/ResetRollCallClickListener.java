/*
 * A dialog button listener that resets the fragment's roll call, whichever button was pressed;
 * fragment must be set first.
 */
package cn.com.dormetra.conference.fragment;

import android.content.DialogInterface;

class ResetRollCallClickListener implements DialogInterface.OnClickListener {

    ConferenceCommonMainFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.resetRollCall();
    }
}
