/*
 * Flattens groups and their children into one RecyclerView list: each group takes one row,
 * followed by its child rows only while it is expanded. Subclasses supply counts, expansion state,
 * holders and binding. Every position lookup walks the groups from the start, so its cost grows
 * with the number of groups.
 */
package us.elmetia.rsgclient;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ExpandableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupIndex);

    public abstract boolean isExpanded(int groupIndex);

    public abstract boolean setExpanded(int groupPosition, boolean isExpanded);

    public abstract RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, ExpandableItemPositionInfo positionInfo);

    private int getVisibleChildCount(int groupIndex) {
        return isExpanded(groupIndex) ? getChildCount(groupIndex) : 0;
    }

    /**
     * Counts rows before a group: each earlier group adds itself plus its visible children. Groups
     * with 2 and 0 visible children give 4 rows before group 2.
     */
    public int getVisibleItemCountTillGroupIndex(int groupIndex) {
        int count = 0;
        for (int i = 0; i < groupIndex; i++) {
            count += 1 + getVisibleChildCount(i);
        }
        return count;
    }

    public ExpandableItemPositionInfo getItemPositionInfo(int adapterPosition) {
        ExpandableItemPositionInfo positionInfo = new ExpandableItemPositionInfo();
        positionInfo.adapterPosition = adapterPosition;
        int groupAdapterPosition = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int childCount = getVisibleChildCount(i);
            // A group spans from groupAdapterPosition to groupAdapterPosition + childCount. Child
            // -1 marks the group row (type 1); 0 and up mark a child (type 2). If group 0 has 2
            // visible children, position 2 is group 0, child 1, and position 3 is group 1's row.
            // Positions past the end keep group -1 and type 0.
            if (adapterPosition <= groupAdapterPosition + childCount) {
                positionInfo.groupPosition = i;
                positionInfo.childPosition = adapterPosition - groupAdapterPosition - 1;
                positionInfo.viewType = positionInfo.childPosition < 0 ? 1 : 2;
                if (childCount > 0) {
                    positionInfo.groupInfo = new ExpandedGroupInfo();
                    positionInfo.groupInfo.lastChildAdapterPosition = groupAdapterPosition + childCount;
                }
                break;
            }
            groupAdapterPosition += 1 + childCount;
        }
        return positionInfo;
    }

    public void notifyDataChanges() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getVisibleItemCountTillGroupIndex(getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        return getItemPositionInfo(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, getItemPositionInfo(position));
    }
}
