/*
 * Row tap and long-press callbacks with the adapter position; long press reports consumption.
 */
package us.elmetia.rsgclient;

import android.graphics.PointF;
import android.view.View;

public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position, BaseViewHolder holder, PointF touchPoint);
}
