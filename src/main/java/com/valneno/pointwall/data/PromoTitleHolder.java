/*
 * Holds a title, which can be set and read, and a content string, which this class only lets
 * callers set.
 */
package com.valneno.pointwall.data;

public final class PromoTitleHolder {
    private String content;
    private String title;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
