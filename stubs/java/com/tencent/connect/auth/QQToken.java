// Stand-in for the QQ Connect SDK's QQToken: the sign-in token handed from Tencent to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
