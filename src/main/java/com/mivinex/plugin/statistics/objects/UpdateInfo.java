package com.mivinex.plugin.statistics.objects;

/**
 * A release offered by the server: version, download address, notes, time, size and whether it is
 * forced; failDownloadUrl is the page offered when the download fails.
 */
public class UpdateInfo {
    public String svn;
    public String uul;
    public String upd;
    public String uptm;
    public int fsz;
    public boolean ifu;
    /**
     * UpdateInfoCallable never fills this, so it stays null there.
     */
    public String failDownloadUrl;
}
