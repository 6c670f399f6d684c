/*
 * Plain data holder for one ad offer, filled and read only through its accessors, with no logic of
 * its own. It pairs a required time with a used time and keeps display strings beside them. It
 * also carries a track id, package name and download URL, plus a flag recording whether a step was
 * reported.
 */
package com.valneno.pointwall.data;

public final class AdItem {
    private String adName;
    private int timeNeed;
    private String timeNeedText;
    private int usedTime;
    private String trackId;
    private String tipsText;
    private boolean stepReported;
    private String packageName;
    private boolean clicked;
    private String downloadUrl;
    /**
     * Public and accessed directly, since no getter or setter exists for it; every other field is
     * private.
     */
    public String adId;
    
    /**
     * Sets both flags to false explicitly, matching the Java default, so a fresh item counts as
     * not reported and not clicked; the int fields start at 0 and the strings at null.
     */
    public AdItem() {
        this.stepReported = false;
        this.clicked = false;
    }
    
    public final boolean isStepReported() {
        return this.stepReported;
    }
    
    public final void setStepReported(boolean stepReported) {
        this.stepReported = stepReported;
    }
    
    public final int getTimeNeed() {
        return this.timeNeed;
    }
    
    public final void setTimeNeed(int timeNeed) {
        this.timeNeed = timeNeed;
    }
    
    public final int getUsedTime() {
        return this.usedTime;
    }
    
    public final void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }
    
    public final String getTrackId() {
        return this.trackId;
    }
    
    public final void setTrackId(String trackId) {
        this.trackId = trackId;
    }
    
    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }
    
    public final String getAdName() {
        return this.adName;
    }
    
    public final String getPackageName() {
        return this.packageName;
    }
    
    public final void setAdName(String adName) {
        this.adName = adName;
    }
    
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    public final String getTipsText() {
        return this.tipsText;
    }
    
    public final void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }
    
    public final String getTimeNeedText() {
        return this.timeNeedText;
    }
    
    public final void setTimeNeedText(String timeNeedText) {
        this.timeNeedText = timeNeedText;
    }
}
