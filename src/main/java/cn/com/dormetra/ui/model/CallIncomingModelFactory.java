package cn.com.dormetra.ui.model;

import android.support.annotation.Nullable;

/**
 * Hands out the only implementation, so callers depend on the interface alone.
 */
public class CallIncomingModelFactory {
    public static CallIncomingModel create(@Nullable String confId) {
        // A null or empty id gives a model whose getConference returns null.
        return new CallIncomingModelImpl(confId);
    }
}
