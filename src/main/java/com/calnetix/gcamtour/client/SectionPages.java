package com.calnetix.gcamtour.client;

import java.util.List;

/**
 * The pages of a section, as getPages returns them under the key "section".
 */
public class SectionPages {
    public List<Page> pages;

    public static class Page {
        public String id;
        public String name;
        public String external_link;
    }
}
