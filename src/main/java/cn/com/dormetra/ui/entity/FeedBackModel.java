package cn.com.dormetra.ui.entity;

/**
 * A log upload asked for by a pushed feedback: its feedback id, and whether it came from a
 * conference and so goes before the others. Two models with the same feedback id are the same
 * request, so the upload queue holds each id once.
 */
public class FeedBackModel {
    private String feedId;
    private boolean immediately;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public boolean isImmediately() {
        return immediately;
    }

    public void setImmediately(boolean immediately) {
        this.immediately = immediately;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedBackModel)) {
            return false;
        }
        FeedBackModel that = (FeedBackModel) o;
        // Only the feedback id decides equality; the immediately flag does not. Two null ids are
        // equal.
        return feedId == null ? that.feedId == null : feedId.equals(that.feedId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: only the id is hashed, and 0 for null.
        return feedId == null ? 0 : feedId.hashCode();
    }
}
