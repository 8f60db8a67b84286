package com.briveno.qiekenao.ui.common.download;

/**
 * Enumeration of possible download states.
 */
public enum DownloadState {

    /**
     * Reordering these constants changes each one's ordinal() value.
     */
    START, INITIALIZE, DOWNLOADING, FAILED, FINISHED, PAUSE
}
