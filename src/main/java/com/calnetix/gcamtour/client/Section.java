package com.calnetix.gcamtour.client;

/**
 * A section of a league, as getAllSections returns it under the key "section".
 */
public class Section {
    public String id;
    public String name;
    public String page_id;
    public String external_link;
}
