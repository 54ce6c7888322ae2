/*
 * Supplies the main-screen model as a new MainActivityModelImpl bound to the given progress
 * handler and activity on every call.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.support.annotation.Nullable;

import cn.com.dormetra.util.ProgressHandler;

public class MainActivityModelFactory {
    public static MainActivityModel create(final @Nullable ProgressHandler progressHandler, @Nullable Activity activity){
        return new MainActivityModelImpl(progressHandler,activity);
    }
}
