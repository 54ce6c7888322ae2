/*
 * Pairs a conference participant with an isPpt flag, and nests two empty types that carry no data.
 */
package com.telvilix.mhsdk.conf;

import android.support.annotation.Nullable;

public class HdmiOut2PollMember {
  public IMHParticipant participant;
  public boolean isPpt;
  public HdmiOut2PollMember(IMHParticipant participant, boolean isPpt) {
    this.participant = participant;
    this.isPpt = isPpt;
  }

  /**
   * Equal only when both participants are non-null, share a member id and have the same isPpt; a
   * null participant on either side gives false, even for an object compared with itself.
   */
  @Override public boolean equals(@Nullable Object otherObject) {
    HdmiOut2PollMember other = (HdmiOut2PollMember) otherObject;
    if (other == null || this.participant == null) return false;
    if (other.participant == null) return false;
    return other.participant.getMemberId() == this.participant.getMemberId() && other.isPpt == this.isPpt;
  }

  public static class MessageEventHdmiOut2ClearAll {
  }

  public static class MessageEventHdmiOut2Change {
  }

}
