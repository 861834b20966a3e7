/*
 * Feeds an AdapterView with one card per group in a UserGroups object, using the view holder
 * pattern. A recycled convertView reuses the Holder stored in its tag; otherwise a new card is
 * inflated and tagged. Each bind sets the name, shows the private marker for private groups, and
 * starts an async image load keyed by group name over a default placeholder.
 */
package com.mironor.quinielacaliente.groups;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;
import com.mironor.quinielacaliente.data.UserGroups;

/**
 * Groups adapter
 */
public class GroupsAdapter extends BaseAdapter {
    private Context mContext;

    private UserGroups mUserGroups;

    public GroupsAdapter(Context context, UserGroups userGroups) {
        this.mContext = context;
        this.mUserGroups = userGroups;
    }

    @Override
    public int getCount() {
        // getGroups() must be non-null; an empty list gives zero cards.
        return mUserGroups.getGroups().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, and the ids below are the positions themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_card, null);
            holder.imageGroup = (ImageView) convertView.findViewById(R.id.image_group);
            holder.imagePrivate = (ImageView) convertView.findViewById(R.id.image_private);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // change fonts
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        // The typeface is created again on every getView call, for both new and recycled cards.
        holder.txtTitle.setTypeface(font);

        Group group = mUserGroups.getGroups().get(position);

        holder.txtTitle.setText(group.getName());
        if (group.isPrivate()) {
            holder.imagePrivate.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the marker's space, so titles line up either way; both branches set
            // visibility because a recycled card keeps its earlier state.
            holder.imagePrivate.setVisibility(View.INVISIBLE);
        }

        // load image
        holder.imageGroup.setImageResource(R.drawable.ic_default_group);

        // The default drawable set just before stops a recycled card from showing the previous
        // group's image while this one loads.
        ImageLoader.getInstance().displayImage("https://s3.amazonaws.com/quinielac/groups/" + group.getName() + ".png",
                holder.imageGroup);

        return convertView;
    }

    /**
     * Caches the child views found at inflation so later binds skip findViewById; it is stored as
     * the convertView tag.
     */
    static class Holder {
        ImageView imageGroup;
        ImageView imagePrivate;
        TextView txtTitle;
    }
}
