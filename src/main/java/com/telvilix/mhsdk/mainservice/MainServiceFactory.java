package com.telvilix.mhsdk.mainservice;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHMyself;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Gives the main account's service. The main account's conferences are those of the conference
 * service this SDK runs, so the main account is online in a conference when that service's
 * current conference is it and the account is in it.
 */
public class MainServiceFactory {

    /**
     * A single stateless instance. It reads the conference service on every call, so it never
     * holds on to an old conference.
     */
    private static final MainServiceInterface service = new MainServiceInterface() {
        @Override
        public boolean isOnline(String confId) {
            // A null or empty id is never online, whatever the current conference is.
            if (StringUtil.isEmpty(confId)) {
                return false;
            }
            IMHConferenceService conferenceService = MHCore.getInstance().getConferenceService();
            // With no conference service or no current conference, the answer is false.
            IMHConference conference = conferenceService == null ? null : conferenceService.getCurrentConference();
            if (conference == null || !confId.equals(conference.getId())) {
                return false;
            }
            // Being the current conference is not enough: this account's own participant must also
            // be in it.
            IMHMyself myself = conference.getMyself();
            return myself != null && myself.isInConf();
        }
    };

    public static MainServiceInterface getService() {
        return service;
    }
}
