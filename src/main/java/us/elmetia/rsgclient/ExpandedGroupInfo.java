/*
 * Adapter position of an expanded group's last visible child row.
 */
package us.elmetia.rsgclient;

public class ExpandedGroupInfo {
    public int lastChildAdapterPosition;
}
