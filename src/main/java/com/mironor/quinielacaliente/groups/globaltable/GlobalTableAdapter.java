/*
 * Feeds the ListView the rows of the shared GroupTable's posTable that remain after the activity
 * has moved the top three into the header. It reads that list on every call rather than copying
 * it, so changes the activity makes in place show up after notifyDataSetChanged. Rows are recycled
 * through a Holder kept in each row view's tag. Each avatar view's own tag remembers the last
 * image requested, so a recycled row only reloads its avatar when the user changes.
 */
package com.mironor.quinielacaliente.groups.globaltable;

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

public class GlobalTableAdapter extends BaseAdapter {
    private GroupTable mGroupTable;
    private Context mContext;

    public GlobalTableAdapter(Context context, GroupTable groupTable) {
        this.mGroupTable = groupTable;
        this.mContext = context;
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
        // Ids are list indexes, so they shift whenever rows are removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;

        // Only a new row is inflated and searched for its views; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_group_table, null);
            holder.imageAvatar = (RoundedImageView) convertView.findViewById(R.id.image_avatar);
            holder.txtPosition = (TextView) convertView.findViewById(R.id.txt_position);
            holder.txtUsername = (TextView) convertView.findViewById(R.id.txt_username);
            holder.txtPoints = (TextView) convertView.findViewById(R.id.txt_points);

            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();


        // Fonts are loaded from assets on every bind, recycled rows included.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        holder.txtPoints.setTypeface(font);

        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        holder.txtPosition.setTypeface(font);
        holder.txtUsername.setTypeface(font);


        // The shown position comes from the list index, not from the row's data: index 0 reads 4,
        // index 5 reads 9.
        GroupTableRow groupTableRow = mGroupTable.getPosTable().get(position);

        // The first three positions are shown in the header
        holder.txtPosition.setText(String.valueOf(position + 4));
        holder.txtUsername.setText(groupTableRow.getUsername().replace("#", " "));
        holder.txtPoints.setText(String.valueOf(groupTableRow.getScore()));
        if (groupTableRow.getUserID() != null)
            setUserImage(holder.imageAvatar, groupTableRow.getUserID());
        else {
            // No id: cancel any load still bound to this recycled view, show the default and clear
            // the tag so the next real id is always fetched.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageAvatar);
            holder.imageAvatar.setImageResource(R.drawable.ic_avatar_default);
            holder.imageAvatar.setTag(null);
        }

        return convertView;
    }

    /**
     * The avatar's tag holds the last URL requested for it; a match means that image is already
     * shown or loading, so scrolling does not restart it. Otherwise the default avatar replaces a
     * recycled row's old picture at once while the new one downloads.
     */
    private void setUserImage(RoundedImageView imageUser, String userID) {
        String imageID = userID.replaceAll("[^a-zA-Z0-9]", "");
        String filename = imageID + ".png";

        if (imageUser.getTag() == null ||
                !imageUser.getTag().equals("https://files.example/users/" + filename)) {
            imageUser.setImageResource(R.drawable.ic_avatar_default);
            ImageAware imageAware = new ImageViewAware(imageUser, false);
            ImageLoader.getInstance().displayImage("https://files.example/users/" +
                    filename, imageAware);

            imageUser.setTag("https://files.example/users/" + filename);
        }
    }

    static class Holder {
        RoundedImageView imageAvatar;
        TextView txtUsername;
        TextView txtPoints;
        TextView txtPosition;
    }
}
