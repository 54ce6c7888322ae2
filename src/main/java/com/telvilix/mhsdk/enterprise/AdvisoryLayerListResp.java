package com.telvilix.mhsdk.enterprise;

/**
 * The answer listing the layers of the legal advisory address book; nothing of it is read yet.
 */
public class AdvisoryLayerListResp {
}
