/*
 * Supplies the conference-creation model as a new CreateConfModelImpl built from the given
 * progress handler and activity on every call.
 */
package cn.com.dormetra.ui.model;

import android.app.Activity;
import android.support.annotation.Nullable;

import cn.com.dormetra.util.ProgressHandler;

public class CreateConfModelFactory {
    public static CreateConfModel create(final @Nullable ProgressHandler progressHandler, @Nullable Activity activity){
        return new CreateConfModelImpl(progressHandler,activity);
    }
}
