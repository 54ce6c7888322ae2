// Stand-in for the media engine's video view (liblinphone 3 mediastreamer), which no registry
// serves. A plain SurfaceView: the stand-in engine draws nothing into it.
package org.linphone.mediastream.video.display;

import android.content.Context;
import android.view.SurfaceView;

public class GL2JNIView extends SurfaceView {
    public GL2JNIView(Context context) {
        super(context);
    }
}
