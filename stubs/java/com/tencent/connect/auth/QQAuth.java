// Stand-in for the QQ Connect SDK's QQAuth: used only as a field type.
package com.tencent.connect.auth;

public class QQAuth {
}
