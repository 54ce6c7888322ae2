package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.session.MHISession;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out the only implementation, so callers depend on the interface alone. The session
 * screen makes a model each time it shows a session; the screen's fragments reach that same model
 * through getModel.
 */
public class SessionActivtyModelFactory {

    private static final Map<MHISession, SessionActivityModel> models = new WeakHashMap<MHISession, SessionActivityModel>();

    /**
     * A new model of the session, which getModel hands out from then on. The implementation
     * dereferences both arguments.
     */
    public static SessionActivityModel create(@Nullable MHISession session, @Nullable Activity activity) {
        SessionActivityModel model = new SessionActivityModelImpl(session, activity);
        synchronized (models) {
            models.put(session, model);
        }
        return model;
    }

    /**
     * The model last made for the session, or a new one when none was made.
     */
    public static SessionActivityModel getModel(@Nullable MHISession session, @Nullable Activity activity) {
        SessionActivityModel model;
        synchronized (models) {
            model = models.get(session);
        }
        return model != null ? model : create(session, activity);
    }
}
