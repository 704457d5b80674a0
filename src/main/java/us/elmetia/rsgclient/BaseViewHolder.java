/*
 * Row holder that reports clicks to one shared listener together with the holder's current adapter
 * position, so a single listener can serve every row; long clicks are not consumed here.
 */
package us.elmetia.rsgclient;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final RecyclerItemClickListener clickListener;

    public BaseViewHolder(View itemView, RecyclerItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
    }

    public RecyclerItemClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks are ignored.
        if (clickListener != null) {
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
