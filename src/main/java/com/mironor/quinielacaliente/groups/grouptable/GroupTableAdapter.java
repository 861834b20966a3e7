/*
 * A list adapter that shows the rows of a group table: position, user name with '#' shown as a
 * space, score and avatar. Rows are read from the table's position list on each call, and views
 * are recycled through a Holder stored in their tag. Each avatar view's own tag records the image
 * address last requested, so recycled rows skip reloading the same picture.
 */
package com.mironor.quinielacaliente.groups.grouptable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupTable;
import com.mironor.quinielacaliente.data.GroupTableRow;

public class GroupTableAdapter extends BaseAdapter {
    private Context mContext;
    private GroupTable mGroupTable;

    public GroupTableAdapter(Context context, GroupTable groupTable) {
        mGroupTable = groupTable;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mGroupTable.getPosTable().size();
    }

    @Override
    public Object getItem(int i) {
        return mGroupTable.getPosTable().get(i);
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
                 // Inflated with a null parent, so the row's root layout parameters are not taken
                 // from the list.
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_group_table, null);
                 holder.imageAvatar = (RoundedImageView) convertView.findViewById(R.id.image_avatar);
                 holder.txtPosition = (TextView) convertView.findViewById(R.id.txt_position);
                 holder.txtUsername = (TextView) convertView.findViewById(R.id.txt_username);
                 holder.txtPoints = (TextView) convertView.findViewById(R.id.txt_points);
                 convertView.setTag(holder);
             }else{
                 holder = (Holder) convertView.getTag();
             }

        // Fonts are created and applied on every bind, for new and recycled rows alike.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        holder.txtPoints.setTypeface(font);
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        holder.txtPosition.setTypeface(font);
        holder.txtUsername.setTypeface(font);
        GroupTableRow groupTableRow = mGroupTable.getPosTable().get(position);
        holder.txtPosition.setText(String.valueOf(groupTableRow.getPosition()));
        holder.txtUsername.setText(groupTableRow.getUsername().replace("#", " "));
        holder.txtPoints.setText(String.valueOf(groupTableRow.getScore()));
        // Rows without a user ID cancel any pending load, so a late image from the view's previous
        // row cannot land here. The tag is cleared so a later setUserImage always reloads.
        if(groupTableRow.getUserID() != null) {
            setUserImage(holder.imageAvatar, groupTableRow.getUserID());
        }else{
            ImageLoader.getInstance().cancelDisplayTask(holder.imageAvatar);
            holder.imageAvatar.setImageResource(R.drawable.ic_avatar_default);
            holder.imageAvatar.setTag(null);
        }
        return convertView;
    }

    static class Holder {
        RoundedImageView imageAvatar;
        TextView txtUsername, txtPosition, txtPoints;
    }

    /**
     * The default avatar is shown and a load started only when the tag differs from this row's
     * address. A matching tag means the image is already requested.
     */
    private void setUserImage(RoundedImageView imageUser, String userID) {
        // The ID is cut to letters and digits; for example "ab-12.c" becomes "ab12c".
        userID = userID.replaceAll("[^a-zA-Z0-9]", "");
        String filename = userID + ".png";

        if(imageUser.getTag() == null || !imageUser.getTag().equals("https://media.example/users/" + filename)){
            imageUser.setImageResource(R.drawable.ic_avatar_default);
            ImageAware imageAware = new ImageViewAware(imageUser, false);
            ImageLoader.getInstance().displayImage("https://media.example/users/" + filename, imageAware);
            imageUser.setTag("https://media.example/users/" + filename);
        }
    }
}
