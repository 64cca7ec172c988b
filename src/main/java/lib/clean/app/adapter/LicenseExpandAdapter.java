/*
 * Serves a licence to an ExpandableListView from two parallel arrays: titles[i] is group i and
 * contents[i] holds its paragraphs. Both arrays therefore need the same length, and every contents
 * row must be non-null. Each row is a plain TextView from a platform layout, reused through
 * convertView, and the ids are simply positions.
 */
package lib.clean.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * The licence for an ExpandableListView: each section title is a group, its paragraphs are the
 * group's children.
 */
public class LicenseExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String[] titles;
    private String[][] contents;

    public LicenseExpandAdapter(Context context, String[] titles, String[][] contents) {
        this.context = context;
        this.titles = titles;
        this.contents = contents;
    }

    @Override
    public int getGroupCount() {
        return titles.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If contents is shorter than titles, this throws ArrayIndexOutOfBoundsException for the
        // extra groups.
        return contents[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contents[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group. The list is told not to rely on them, because
        // hasStableIds answers false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list not to match rows by id across data changes, which suits ids that
        // are only positions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_expandable_list_item_1, titles[groupPosition], convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(android.R.layout.simple_list_item_1, contents[groupPosition][childPosition], convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Paragraphs cannot be selected, so tapping one does nothing.
        return false;
    }

    private View text(int layout, String text, View convertView, ViewGroup parent) {
        // Both platform layouts have a TextView as their root, so the cast holds for a new row and
        // for a reused one.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(text);
        return view;
    }
}
