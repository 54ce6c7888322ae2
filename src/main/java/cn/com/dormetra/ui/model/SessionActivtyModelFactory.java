package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.session.MHISession;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the session screen's model, one per session: create makes a new one for the screen
 * that opens the session, getModel gives the one already made for it (or makes it), release
 * forgets it when its screen is destroyed.
 */
public class SessionActivtyModelFactory {
    private static final Map<Integer, SessionActivityModel> models = new HashMap<>();

    public static synchronized SessionActivityModel create(@Nullable MHISession session, @Nullable Activity activity) {
        SessionActivityModel model = new SessionActivityModelImpl(session, activity);
        if (session != null) {
            models.put(session.getId(), model);
        }
        return model;
    }

    public static synchronized SessionActivityModel getModel(@Nullable MHISession session, @Nullable Activity activity) {
        SessionActivityModel model = session == null ? null : models.get(session.getId());
        return model != null ? model : create(session, activity);
    }

    public static synchronized void release(SessionActivityModel model) {
        models.values().remove(model);
    }
}
