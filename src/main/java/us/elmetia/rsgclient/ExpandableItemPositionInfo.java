package us.elmetia.rsgclient;

public class ExpandableItemPositionInfo {
    public int viewType;
    public int groupPosition = -1;
    public int childPosition = -1;
    public int adapterPosition;
    // null unless the group shows children
    public ExpandedGroupInfo groupInfo;
}
