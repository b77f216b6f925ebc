package com.calnetix.gcamtour.model;

/**
 * A row of the menu: a section header or one of its pages.
 */
public class MenuModel {
    public String menuName;
    public boolean hasChildren;
    public String externalLink;
    public String pageId;

    public MenuModel(String menuName, boolean hasChildren, String externalLink, String pageId) {
        this.menuName = menuName;
        this.hasChildren = hasChildren;
        this.externalLink = externalLink;
        this.pageId = pageId;
    }
}
