// Stand-in for the QQ Connect SDK's UiError: the error type of IUiListener.onError (never raised here).
package com.tencent.tauth;

public class UiError {
}
