/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the codes the stand-in answers with.
 */
package com.netease.nimlib.sdk;

/**
 * Only the codes this stub answers with; the SDK's interface defines many more.
 */
public interface ResponseCode {
    /** The request succeeded. */
    short RES_SUCCESS = 200;
    /** Login refused: empty account or token. */
    short RES_EUIDPASS = 302;
    /** Not a member of the team. */
    short RES_ETEAM_NOT_MEMBER = 802;
    /** The team does not exist or was dismissed. */
    short RES_ETEAM_NOT_EXIST = 803;
    /** The request could not run, e.g. nobody is logged in. */
    short RES_EXCEPTION = 1000;
}
