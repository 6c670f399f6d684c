package com.valneno.pointwall.data;

public final class AdItem {
    private String adId;
    private int points;
    private String pointsText;
    private int limit;
    private String iconUrl;
    private String description;
    private boolean installed;
    private String name;
    private boolean clicked;
    private String downloadUrl;
    public String extraInfo;
    
    public AdItem() {
        this.installed = false;
        this.clicked = false;
    }
    
    public final boolean isInstalled() {
        return this.installed;
    }
    
    public final void setInstalled(boolean downLoaded) {
        this.installed = downLoaded;
    }
    
    public final int getPoints() {
        return this.points;
    }
    
    public final void setPoints(int points) {
        this.points = points;
    }
    
    public final int getLimit() {
        return this.limit;
    }
    
    public final void setLimit(int limit) {
        this.limit = limit;
    }
    
    public final String getIconUrl() {
        return this.iconUrl;
    }
    
    public final void setIconUrl(String iconImageUrl) {
        this.iconUrl = iconImageUrl;
    }
    
    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    public final String getDownloadUrl() {
        return this.downloadUrl;
    }
    
    public final String getAdId() {
        return this.adId;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setAdId(String adId) {
        this.adId = adId;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
    public final String getDescription() {
        return this.description;
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }
    
    public final String getPointsText() {
        return this.pointsText;
    }
    
    public final void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }
}
