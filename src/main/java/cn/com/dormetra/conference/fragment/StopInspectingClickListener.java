/*
 * A dialog button listener that stops inspecting on the fragment, whichever button was pressed;
 * fragment must be set first.
 */
package cn.com.dormetra.conference.fragment;

import android.content.DialogInterface;

class StopInspectingClickListener implements DialogInterface.OnClickListener {

    ConferenceCommonMainFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.stopInspecting();
    }
}
