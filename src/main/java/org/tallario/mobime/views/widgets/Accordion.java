/*
 * Adapts an ordered map from group title to Fragment into an ExpandableListView where each group
 * has exactly one child row that hosts that group's fragment. Group order is the map's key order
 * at construction. The map itself is kept, so getChild and getChildView read its current values.
 * When a child row is shown, the fragment is looked up in the activity's FragmentManager. If it is
 * not found, every added fragment implementing AccordionFragmentInterface gets onRemoveFragment,
 * and the group's fragment then replaces whatever sits in the row's frame. Group headers are
 * inflated anew on each call and only show the title.
 */
package org.tallario.mobime.views.widgets;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.tallario.mobime.R;
import org.tallario.mobime.interfaces.AccordionFragmentInterface;

public class Accordion extends BaseExpandableListAdapter {
    /**
     * Caches the row's frame container so a recycled child row can find it without another lookup.
     */
    class ViewHolder {
        View childView;
    }

    private Activity             mContext;
    private List<String> mGroup;
    private LinkedHashMap<String, Object> mChild;
    private LayoutInflater mInflater;

    /**
     * A standard {@code ExpandableListAdapter} that allows including Android
     * {@code Fragment}s into an {@code ExpandableListView} widget.
     *  @param ctx     {@code Activity} used to access the {@code FragmentManager}
     * @param groups {@code LinkedHashMap} with strings for groups and objects for children
     */
    public Accordion(Activity ctx, LinkedHashMap<String, Object> groups) {
        mContext = ctx;
        // Snapshot of the keys in the LinkedHashMap's insertion order; keys added to the map later
        // get no group.
        mGroup = new ArrayList<>(groups.keySet());
        mChild = groups;

        mInflater = mContext.getLayoutInflater();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every group has one child, so childPosition is ignored and the group's map value,
        // expected to be a Fragment, is returned.
        return mChild.get(mGroup.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this id is 0 for every child.
        return childPosition;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final String group = mGroup.get(groupPosition);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.expandablelist_item,
                    parent, false);

            holder.childView = convertView.findViewById(R.id.expandable_frame);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast means every map value must be a Fragment, or this throws ClassCastException.
        Fragment frgToAdd = (Fragment) mChild.get(group);
        // Fragment.getId gives the id the fragment is known by, either its layout id or the
        // container id it was added with; that id is used to ask the manager whether it is already
        // present.
        final int fragmentStage = frgToAdd.getId();

        FragmentManager fragmentMgr = mContext.getFragmentManager();
        Fragment curFrg = fragmentMgr.findFragmentById(fragmentStage);
        if(curFrg == null) {
            // Before swapping fragments, each group fragment that is currently added and
            // implements the interface is told it is about to be removed.
            for (int idx = 0; idx < mGroup.size(); idx++) {
                Fragment curGroupFrg = (Fragment)mChild.get(mGroup.get(idx));
                if(curGroupFrg.isAdded() && curGroupFrg instanceof AccordionFragmentInterface) {
                    ((AccordionFragmentInterface) curGroupFrg).onRemoveFragment();
                }
            }

            FragmentTransaction frgTran = fragmentMgr.beginTransaction();
            // replace removes any fragment already in this row's frame and adds the group's
            // fragment; commit schedules the transaction rather than running it at once.
            frgTran.replace(holder.childView.getId(), frgToAdd);
            frgTran.commit();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String group_title = (String)getGroup(groupPosition);

        LayoutInflater inflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new header view is inflated on each call; the null root
        // means no parent layout params are applied while inflating.
        convertView = inflater.inflate(R.layout.expandablelist_group, null);

        SmartTextView lblListHeader = (SmartTextView) convertView
                .findViewById(R.id.listTitle);
        lblListHeader.setTypeface("fonts/Roboto/Roboto-Regular.ttf");
        lblListHeader.setText(group_title);

        return convertView;
    }
}
