/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * logging the client in and out.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

public interface AuthService {
    /** Succeeds with the same LoginInfo when account and token are given; fails with 302 otherwise. */
    AbortableFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
