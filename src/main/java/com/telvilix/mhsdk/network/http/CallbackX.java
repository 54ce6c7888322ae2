/*
 * Receives one parsed HTTP result and hands it to a typed success or failure hook. The two type
 * arguments of a concrete subclass are resolved at run time. CommonRequest uses them to pick the
 * class the body is parsed into, and onResponse checks the parsed body against the same classes
 * before casting it. Subclasses override onSuccess, onFailure or the sync settings, and each hook
 * does nothing by default.
 */
package com.telvilix.mhsdk.network.http;

import com.telvilix.mhsdk.util.GenericRawTypeResolver;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CallbackX<T_success, T_failure> implements ICallback {

    /**
     * Holds the two declared type variables, index 0 for success and 1 for failure, which the
     * resolver is asked to bind for each instance.
     */
    private static final TypeVariable[] typeParameters = CallbackX.class.getTypeParameters();

    @Override
    public boolean isSync(){
        return false;
    }

    @Override
    public long getSyncWaitTimeout() {
        // 30 * 1000 = 30000, the same value CommonRequest uses when it has no callback.
        return 30 * 1000;
    }

    protected void onFailure(int httpStatus, T_failure content) {
    }

    @Override
    public void onFailure(Exception e) {}

    protected void onSuccess(T_success content) {
    }

    /**
     * Reports a failure that no answer brought, such as a request that could not be sent.
     */
    public void onError(int code, T_failure content) {
        onFailure(code, content);
    }

    /**
     * Package-private so CommonRequest can pick the parse class from the same resolution that
     * onResponse later checks against.
     */
    Class getSuccessClass() {
        return GenericRawTypeResolver.resolve(this, typeParameters[0]);
    }

    Class getFailureClass() {
        return GenericRawTypeResolver.resolve(this, typeParameters[1]);
    }

    private Call call = null;
    private Response response = null;

    @Override
    public void onResponse(IRequestAPI request, Call call, Response response, IRequestAPI.ParseResult parseResult) {
        this.call = call;
        this.response = response;
        try {
            // AssertionError is an Error, not an Exception, so the catch below lets it reach the
            // caller, while exceptions thrown by the hooks are only logged.
            if (parseResult.success) {
                Class successClass = getSuccessClass();
                if(successClass == null){
                    throw new AssertionError("internal error: successClass == null");
                }else if(successClass == Types.Ignored.class){
                    onSuccess(null);
                }else {
                    // A null body passes this check and reaches onSuccess as null; a body of
                    // another class, such as a String where Foo was declared, stops here.
                    if (parseResult.body != null && !successClass.isAssignableFrom(parseResult.body.getClass())) {
                        throw new AssertionError(String.format("internal error: [%s] != [%s]", parseResult.body.getClass(), successClass));
                    }
                    //todo: type safety
                    onSuccess((T_success) parseResult.body);
                }
            } else {
                Class failureClass = getFailureClass();
                if(failureClass == null){
                    throw new AssertionError("internal error: failureClass == null");
                }else if(failureClass == Types.Ignored.class){
                    onFailure(parseResult.code, null);
                }else {
                    if (parseResult.body != null && !failureClass.isAssignableFrom(parseResult.body.getClass())) {
                        throw new AssertionError(String.format("internal error: [%s] != [%s]", parseResult.body.getClass(), failureClass));
                    }
                    //todo: type safety
                    onFailure(parseResult.code, (T_failure) parseResult.body);
                }
            }
        } catch (Exception e) {
            MxLog.error("error:", request, e);
            MxLog.error(null, e);
        }
    }
}
