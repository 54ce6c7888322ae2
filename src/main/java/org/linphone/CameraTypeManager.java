/*
 * Returns a camera type code from device flags: 0 for M4S or M4 with PPT input, 1 for M4 without
 * it, 32 for X2S mode 2 with PPT input, else 0.
 */
package org.linphone;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;

public class CameraTypeManager {
	public static int getCurentPptCameraType(){
		{
			if (MHAppRuntimeInfo.isM4S()||(MHAppRuntimeInfo.isM4()&&MHAppRuntimeInfo.isPptInput())) {
				return 0;
			}

			if (MHAppRuntimeInfo.isM4S()||(MHAppRuntimeInfo.isM4()&&(!MHAppRuntimeInfo.isPptInput()))) {
				return 1;
			}

			if (MHAppRuntimeInfo.isX2SMode2() && MHAppRuntimeInfo.isPptInput()) {
				return 32;
			}
		}

		return 0;
	}
	
}
