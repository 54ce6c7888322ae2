package cn.com.dormetra.model;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One control model per conference id, kept while the conference screen runs. A model is
 * registered on the event bus when it is made (it follows the info model's events) and taken off
 * it when the conference screen removes it.
 */
public class MHConferenceControlModelFactory {
    private static final Map<String, MHConferenceControlModel> controlModels = new HashMap<>();

    private MHConferenceControlModelFactory() {
    }

    /**
     * The conference's control model, made on first use.
     */
    public static synchronized MHConferenceControlModel getControlModel(String confId) {
        MHConferenceControlModel model = controlModels.get(confId);
        if (model == null) {
            model = new MHConferenceControlModel(confId);
            controlModels.put(confId, model);
            // Registered on the default bus; remove's unregisterBus is the only place the model
            // leaves it.
            EventBus.getDefault().register(model);
        }
        return model;
    }

    /**
     * Drops the conference's control model; the next getControlModel makes a new one.
     */
    public static synchronized void remove(String confId) {
        // An unknown id is ignored.
        MHConferenceControlModel model = controlModels.remove(confId);
        if (model != null) {
            model.unregisterBus();
        }
    }
}
