package cn.com.dormetra.phonecall;

import com.telvilix.mhsdk.conf.IMHConference;

import java.util.List;

/**
 * The poll list a phone sends the box it controls (p2p message mx.p2p.conf.control.poll_list):
 * the members to poll through, the layout to show them in and the poll type.
 */
public class ConfControlPollList {
    public String confid;
    public IMHConference.LayoutType layout;
    /**
     * Holds the poll type, an IMHConference.PollType.
     */
    public IMHConference.PollType interval;
    /**
     * The ids of the members to poll through.
     */
    public List<Long> candidates;
}
