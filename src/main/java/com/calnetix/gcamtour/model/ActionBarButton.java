package com.calnetix.gcamtour.model;

import java.util.ArrayList;

/**
 * A button of the bottom action bar. link holds page ids and link_name their titles.
 */
public class ActionBarButton {
    private String name;
    private String icon;
    private ArrayList<String> link;
    private ArrayList<String> link_name;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getLink() {
        return link;
    }

    public ArrayList<String> getLink_name() {
        return link_name;
    }
}
