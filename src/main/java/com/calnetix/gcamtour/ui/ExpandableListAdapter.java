/*
 * Feeds an ExpandableListView from a header list and a map from each header object to its page
 * rows. Groups and children go through one row builder, which tints the row whose page id matches
 * the current page. The lists are kept by reference, so rows that callbacks add later are the ones
 * the adapter reads.
 */
package com.calnetix.gcamtour.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;

import java.util.HashMap;
import java.util.List;

/**
 * Menu rows: the section headers and their pages. The row of the page shown (page_id) is drawn in
 * focus_color.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MenuModel> headerList;
    /**
     * Keyed by the header instance itself: MenuModel defines no equals or hashCode, so a lookup
     * must pass the very object that was put in.
     */
    private HashMap<MenuModel, List<MenuModel>> childList;
    private String page_id;

    public ExpandableListAdapter(Context context, List<MenuModel> headerList, HashMap<MenuModel, List<MenuModel>> childList, String page_id) {
        this.context = context;
        this.headerList = headerList;
        this.childList = childList;
        this.page_id = page_id;
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry, such as a section whose page list was empty or has not arrived,
        // counts as zero children.
        List<MenuModel> children = childList.get(headerList.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public MenuModel getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public MenuModel getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this assumes the header has a list; the view only asks for
        // children it has counted.
        return childList.get(headerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so an id does not follow a row when
        // the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(getGroup(groupPosition), R.layout.list_group, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(getChild(groupPosition, childPosition), R.layout.list_item, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(MenuModel menuModel, int layout, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; each layout's root must be a TextView for the cast
        // to hold.
        TextView text = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        text.setText(menuModel.menuName);
        // A row without a page id, such as a section that only opens an external link, is never
        // tinted.
        boolean focused = menuModel.pageId != null && menuModel.pageId.equals(page_id);
        text.setTextColor(context.getResources().getColor(focused ? R.color.focus_color : R.color.darkgray));
        return text;
    }
}
