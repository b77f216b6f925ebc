package com.calnetix.gcamtour.client;

/**
 * The customer's registration page. page_link is a path that starts with "/".
 */
public class MasterRosterRegistration {
    public String page_id;
    public String page_link;
}
