/*
 * Turns each Retrofit ResponseBody into a typed callback. The body is parsed as a Resp wrapper
 * around the subclass's type argument: code 0 goes to onSuccess, a few codes open a shared
 * re-login dialog, and any other code or thrown error ends in handleErrorCode, which opens that
 * dialog or shows a message. The payload type is read once, when the object is built, from the
 * runtime class's generic superclass, so callers must subclass with a concrete type argument. The
 * inherited ViewSubscriber hides loading before any result is handled, and an application-wide
 * flag stops a second dialog while it is set.
 */
package com.school.run.proto;

import android.os.Bundle;

import cn.kt.baselib.activity.BaseActivity;
import cn.kt.baselib.callback.ActivityCallback;
import cn.kt.baselib.fragment.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.school.run.application.MApplication;
import com.school.run.models.Resp;
import com.school.run.ui.user.dialogs.ReLoginDialog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Extends ViewSubscriber<Object> because the stream carries raw ResponseBody items; T is only the
 * type of the parsed data.
 */
public abstract class ResponseSubscriber<T> extends ViewSubscriber<Object> {

    private Gson gson = new Gson();
    /**
     * Resolved after ViewSubscriber's constructor runs. A subclass without a type argument throws
     * here, and so does a subclass of a non-generic subclass, because only the immediate generic
     * superclass is inspected.
     */
    private Type type = resolveTypeArgument(getClass());

    @Override
    public void onNext(Object t) {
        // The cast assumes the upstream emits ResponseBody; any other item throws
        // ClassCastException.
        handleBody((ResponseBody) t);
    }

    public ResponseSubscriber(ActivityCallback view) {
        super(view);
    }

    @Override
    public void onError(Throwable e) {
        // The parent call logs and hides loading. Code stays -1 unless an HTTP error body or
        // ApiException supplies one, so other errors reach handleErrorCode's default branch and
        // show the message.
        super.onError(e);
        // 根据异常类型让界面给于不同的提示
        String msg = ErrorMessages.requestErrorMsg;
        int code = -1;
        if (e instanceof JsonSyntaxException) {
            msg = ErrorMessages.parseErrorMsg;
        } else if (e instanceof ConnectException) {
            msg = ErrorMessages.networkErrorMsg;
        } else if (e instanceof SocketTimeoutException) {
            msg = ErrorMessages.networkErrorMsg;
        } else if (e instanceof HttpException) {
            JSONObject js = null;
            ResponseBody errorBody;
            try {
                HttpException httpException = (HttpException) e;
                Response response = httpException.response();
                errorBody = response.errorBody();
                String responseErrMsg = errorBody.string();
                // If the error body is missing or not JSON, js stays null and the generic message
                // with code -1 is kept.
                js = new JSONObject(responseErrMsg);
            } catch (Exception error) {
                error.printStackTrace();
            }

            if (js != null) {
                // optInt and optString fall back to 0 and an empty string, so an error body
                // without these keys ends as handleErrorCode(0, ""), which still shows the
                // message.
                code = js.optInt("code");
                msg = js.optString("msg");
            }

        } else if (e instanceof ApiException) {
            code = ((ApiException) e).getCode();
            msg = e.getMessage();
        }
        handleErrorCode(code, msg);
    }

    public void handleBody(ResponseBody body) {
        // Hides loading before parsing, so the indicator stops even for a null or unreadable body.
        super.onNext(body);
        if (body == null) {
            onError(new ApiException(-1, ErrorMessages.requestErrorMsg));
        } else {
            try {
                // Builds Resp<type> from the raw Resp class, e.g. Resp<List<Foo>> for a subclass
                // of ResponseSubscriber<List<Foo>>.
                TypeToken<?> respType = TypeToken.getParameterized(new TypeToken<Resp>() {
                }.getType(), type);
                Resp<T> resp = gson.fromJson(body.charStream(), respType.getType());
                if (resp == null) {
                    // An empty body is answered like a missing one.
                    onError(new ApiException(-1, ErrorMessages.requestErrorMsg));
                } else if (resp.getCode() == 0) {
                    onSuccess(resp.getData(), resp.getMsg());
                } else if (resp.getCode() == 700 || resp.getCode() == 3 || resp.getCode() == 701) {
                    // The flag is set only when the dialog is actually shown, so a detached view,
                    // or one that is neither activity nor fragment, leaves it false and nothing
                    // appears.
                    if (!MApplication.companion.isReLoginShowing()) {
                        ReLoginDialog dialog = new ReLoginDialog();
                        if (resp.getCode() == 701) {
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", resp.getMsg());
                            dialog.setArguments(bundle);
                        }

                        if (isViewAttached()) {
                            // The dialog is shown only for a BaseActivity view or a
                            // BaseFragment view.
                            if (viewRef.get() instanceof BaseActivity) {
                                MApplication.companion.setReLoginShowing(true);
                                dialog.showDialog(((BaseActivity) viewRef.get()).getSupportFragmentManager(), "lod");
                            }else if(viewRef.get() instanceof BaseFragment){
                                MApplication.companion.setReLoginShowing(true);
                                dialog.showDialog(((BaseFragment) viewRef.get()).getChildFragmentManager(), "lod");
                            }
                        }
                    }
                } else {
                    handleErrorCode(resp.getCode(), resp.getMsg());
                }
            } catch (JsonSyntaxException e) {
                // Syntax errors map to the parse message in onError; JsonIOException matches no
                // branch there and gets the generic request message.
                onError(e);
            } catch (JsonIOException e) {
                onError(e);
            } finally {
                // Closes the body on every parsed path, even when onSuccess throws.
                body.close();
            }
        }
    }

    public void handleErrorCode(int code, String msg) {

        // Cases 0 and default only break, so every code outside 40000–40009 falls through to the
        // message display below.
        switch (code) {
            case 0: {
                break;
            }
            default: {
                break;
            }
            case 40000:
            case 40001:
            case 40002:
            case 40003:
            case 40004:
            case 40005:
            case 40006:
            case 40007:
            case 40008:
            case 40009:
                //弹出对话框，不提示消息
                if (!MApplication.companion.isReLoginShowing()) {
                    ReLoginDialog dialog = new ReLoginDialog();
                    if (isViewAttached()) {
                        if (viewRef.get() instanceof BaseActivity) {
                            MApplication.companion.setReLoginShowing(true);
                            dialog.showDialog(((BaseActivity) viewRef.get()).getSupportFragmentManager(), "lod");
                        }else if(viewRef.get() instanceof BaseFragment){
                            MApplication.companion.setReLoginShowing(true);
                            dialog.showDialog(((BaseFragment) viewRef.get()).getChildFragmentManager(), "lod");
                        }
                    }
                }
                // Returning skips the message, so these codes show only the dialog.
                return;
        }

        if (shouldShowMessage() && viewRef != null && viewRef.get() != null) {
            viewRef.get().showMessage(msg);
        }
    }

    /**
     * Subclasses can override this to suppress messages; re-login dialogs are not affected.
     */
    protected boolean shouldShowMessage() {
        return true;
    }

    public abstract void onSuccess(T t, String msg);

    private static Type resolveTypeArgument(Class<?> rawClass) {
        Type clazzType = rawClass.getGenericSuperclass();
        // A raw Class here means the subclass gave no type argument.
        if (clazzType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Type type = ((ParameterizedType) clazzType).getActualTypeArguments()[0];

        return $Gson$Types.canonicalize(type);
    }
}
