// Stand-in for the QQ Connect SDK's IUiListener: the callback of a sign-in or user-info request.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
