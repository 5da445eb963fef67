/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the format of a recording.
 */
package com.netease.nimlib.sdk.media.record;

/**
 * Only AAC here; the SDK also offers AMR.
 */
public enum RecordType {
    AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
