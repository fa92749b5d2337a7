// Stand-in for the Facebook SDK sign-in kind (see com.facebook.FacebookSdk).
package com.facebook.login;

public enum LoginBehavior {
    WEB_ONLY
}
