/*
 * RecyclerView adapter for a navigation drawer built from NavigationDrawerItem entries, with child
 * entries drawn smaller and in child colours. add and remove insert or take out a block of child
 * items at index 6 and flip isExpanded, which picks index 0 or 1 of each item's indicator images.
 * Each bind sets the base style first, then the last-row override, then the selected highlight,
 * then the dimming of positions 1 and 2 when haveHypno is false. Every state setter triggers a
 * full refresh, and row taps forward the adapter position to OnItemClicked.
 */
package com.obnomex.icon.viewcontrollers.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnomex.icon.R;
import com.obnomex.icon.viewcontrollers.global.NavigationDrawerFragment;

import java.util.ArrayList;
import java.util.List;

public class ExpandableDrawerAdapter extends RecyclerView.Adapter<ExpandableDrawerAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, so add and remove change the caller's list as
     * well.
     */
    private ArrayList<NavigationDrawerFragment.NavigationDrawerItem> navigationList;
    private boolean haveHypno;
    private Context mContext;
    /**
     * Row drawn with the item_selected background; starts at 0.
     */
    private int mSelectedPosition = 0;
    private OnItemClicked onItemClickeListener;
    private boolean isExpanded;

    public interface OnItemClicked {
        public void onItemClicked(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public RelativeLayout layout;
        public ImageView indicator;
        public View divider;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) itemView.findViewById(R.id.list_item_navigation_menu_title);
            icon = (ImageView) itemView.findViewById(R.id.list_item_navigation_menu_icon);
            layout = (RelativeLayout) itemView.findViewById(R.id.group_item_layout);
            indicator = (ImageView) itemView.findViewById(R.id.list_item_expanded_icon);
            divider = (View) itemView.findViewById(R.id.item_divider_view);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickeListener != null)
                        onItemClickeListener.onItemClicked(getAdapterPosition());
                }
            });
        }


    }


    public ExpandableDrawerAdapter(Context context, ArrayList<NavigationDrawerFragment.NavigationDrawerItem> navigationList, boolean haveHypno) {
        this.navigationList = navigationList;
        this.mContext = context;
        this.haveHypno = haveHypno;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout; all differences between rows come from onBindViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_navigation_drawer_list_item_selected, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder , int position) {
        // Context.getColor is used on API 23 and up, Resources.getColor below. Child rows use text
        // size 15 and other rows 17.
        if (navigationList.get(position).isChild()) {
            if (Build.VERSION.SDK_INT >= 23) {
                holder.divider.setBackgroundColor(mContext.getColor(R.color.child_divider_color));
                holder.layout.setBackgroundColor(mContext.getColor(R.color.child_item_color));
                holder.title.setTextColor(mContext.getColor(R.color.drawer_menu_child_text_color));
            } else {
                holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.child_divider_color));
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.child_item_color));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_child_text_color));
            }
            holder.title.setTextSize(15);

        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                holder.divider.setBackgroundColor(mContext.getColor(R.color.divider_color));
                holder.layout.setBackgroundColor(mContext.getColor(R.color.reg_item_color));
                holder.title.setTextColor(mContext.getColor(R.color.drawer_menu_text_color));

            } else {
                holder.divider.setBackgroundColor(mContext.getResources().getColor(R.color.divider_color));
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.reg_item_color));
                holder.title.setTextColor(mContext.getResources().getColor(R.color.drawer_menu_text_color));
            }
            holder.title.setTextSize(17);

        }


        // The last item is the log out entry
        if (position == navigationList.size() - 1) {
            // Runs after the child or regular styling, so the last row always takes the log-out
            // colour and size 17.
            if (Build.VERSION.SDK_INT >= 23) {
                holder.title.setTextColor(mContext.getColor(R.color.log_out_text_color));
            } else {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.log_out_text_color));
            }
            holder.title.setTextSize(17);
        }

        // Items 1 and 2 can only be highlighted when hypno is available
        if (position == mSelectedPosition) {

            // Runs after the base background, so it overrides it. A selected position 1 or 2
            // without haveHypno keeps its base colour. Because the base step sets the background
            // on every bind, recycled rows never keep an old highlight.
            if (Build.VERSION.SDK_INT >= 23) {
                if (position == 1 || position == 2) {
                    if (haveHypno) {
                        holder.layout.setBackgroundColor(mContext.getColor(R.color.item_selected));
                    }
                } else
                    holder.layout.setBackgroundColor(mContext.getColor(R.color.item_selected));
            } else {
                if (position == 1 || position == 2) {
                    if (haveHypno) {
                        holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.item_selected));
                    }
                } else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.item_selected));
            }
        }


        holder.title.setText("");

        holder.title.setText(navigationList.get(position).getTitle());
        // An icon value of -1 means no icon; INVISIBLE rather than GONE keeps the space, so titles
        // stay aligned.
        if (navigationList.get(position).getIcon() != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(navigationList.get(position).getIcon());
        } else
            holder.icon.setVisibility(View.INVISIBLE);


        // Alpha is set in every branch, so a recycled row never keeps 0.5. Only positions 1 and 2
        // are dimmed, and only while haveHypno is false.
        if (position == 1 || position == 2) {
            if (!haveHypno) {
                holder.layout.setAlpha(0.5f);

            } else
                holder.layout.setAlpha(1);

        } else
            holder.layout.setAlpha(1);

        // Indicator index 0 is shown when expanded and index 1 when collapsed; an item with no
        // indicator array gets its image cleared.
        if(isExpanded){
            if(navigationList.get(position).getIndicators() != null ) {
                holder.indicator.setImageResource(navigationList.get(position).getIndicators()[0]);
            }
            else
                holder.indicator.setImageBitmap(null);
        }
        else {
            if(navigationList.get(position).getIndicators() != null ) {
                holder.indicator.setImageResource(navigationList.get(position).getIndicators()[1]);
            }
            else
                holder.indicator.setImageBitmap(null);
        }


    }

    @Override
    public int getItemCount() {
        return navigationList.size();
    }

    /**
     * Inserts a copy of the list at index 6, so the drawer needs at least 6 items first. For
     * example, 3 children become positions 6 to 8 and later rows shift down by 3. The expanded
     * flag is then set, which refreshes every row.
     */
    public void add(List<NavigationDrawerFragment.NavigationDrawerItem> list) {
        navigationList.addAll(6, new ArrayList<NavigationDrawerFragment.NavigationDrawerItem>(list));
        notifyItemRangeInserted(6, list.size());
        setItemExpand(true);
    }

    public void remove(List<NavigationDrawerFragment.NavigationDrawerItem> list) {
        // Reports positions 6 to 6+n-1 as removed, then removes every entry equal to one in the
        // list wherever it sits, and marks the drawer collapsed with a full refresh.
        notifyItemRangeRemoved(6, list.size());
        ArrayList<NavigationDrawerFragment.NavigationDrawerItem> remove = new ArrayList<NavigationDrawerFragment.NavigationDrawerItem>(list);
        navigationList.removeAll(remove);
        setItemExpand(false);
    }


    /**
     * Changes the dimming of positions 1 and 2 and whether they can be highlighted, so every row
     * is rebound.
     */
    public void haveHypno(boolean hypno) {
        this.haveHypno = hypno;
        notifyDataSetChanged();
    }

    public void setItemExpand(boolean isExapnded){
        this.isExpanded = isExapnded;
        notifyDataSetChanged();
    }

    public boolean isExpanded(){
        return isExpanded;
    }

    /**
     * A full refresh is needed so the previously highlighted row is rebound with its base colour.
     */
    public void setSelected(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setOnItemClickListener(OnItemClicked listener) {
        this.onItemClickeListener = listener;
    }
}
