/*
 * Supplies a RecyclerView with one row per group position from a GroupRanking: the user's own
 * groups first, then the remaining groups, copied once into a flat list in the constructor. The
 * view type for an index comes from comparing it with the live size of the user-group list, so
 * that list and the flat list must stay in step for types to line up. User-group rows use a layout
 * whose header shows on the first row and whose footer shows on the last user-group row, framing
 * that block. Both holder types bind text, start a remote image load keyed by group name, and
 * report taps to the listener using the shared flat list.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupPosition;
import com.mironor.quinielacaliente.data.GroupRanking;

import java.util.ArrayList;

public class RankingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder and onBindViewHolder;
     * RecyclerView only compares them, so any two distinct ints work.
     */
    private static final int USER_GROUP_VIEW_TYPE = 1;
    private static final int GROUP_VIEW_TYPE = 2;

    private Context mContext;
    private OnGroupClickListener mListener;

    private GroupRanking mGroupRanking;
    /**
     * Backs every adapter position: user groups sit at indices 0 to userGroups.size()-1, followed
     * by the other groups.
     */
    private ArrayList<GroupPosition> mGroupPositions;

    /**
     * groupRanking must be non-null because it is dereferenced at once.
     */
    public RankingsAdapter(Context context, GroupRanking groupRanking, OnGroupClickListener listener) {
        this.mContext = context;
        this.mGroupRanking = groupRanking;
        this.mListener = listener;

        // Null lists are skipped, so null user groups gives only group rows and two null lists
        // give zero items. Example: 2 user groups and 5 others give 7 items, with indices 0–1 as
        // user rows and 2–6 as other rows.
        mGroupPositions = new ArrayList<>();
        if (mGroupRanking.getUserGroups() != null)
            mGroupPositions.addAll(mGroupRanking.getUserGroups());
        if (mGroupRanking.getGroups() != null)
            mGroupPositions.addAll(mGroupRanking.getGroups());
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 user groups, position 1 is a user row and position 2 is a plain group row. A null
        // user-group list makes every row a plain group row, which matches how the constructor
        // skipped it.
        if (mGroupRanking.getUserGroups() != null && position < mGroupRanking.getUserGroups().size())
            return USER_GROUP_VIEW_TYPE;
        else
            return GROUP_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the holder class
        // created here must match the cast made in onBindViewHolder.
        return (viewType == USER_GROUP_VIEW_TYPE) ?
                new UserGroupPositionHolder(LayoutInflater.from(mContext).inflate(R.layout.user_group_position_item, parent, false)) :
                new GroupPositionHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_group_table, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own type rather than recomputing it from the position, so the
        // cast always fits the holder that was created.
        if (holder.getItemViewType() == USER_GROUP_VIEW_TYPE) {
            ((UserGroupPositionHolder)holder).bind(mGroupPositions.get(position));
        }
        else {
            ((GroupPositionHolder)holder).bind(mGroupPositions.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mGroupPositions.size();
    }

    /**
     * Row for one of the user's own groups; its layout also holds the header and footer sections
     * that frame the whole user-group block.
     */
    private class UserGroupPositionHolder extends RecyclerView.ViewHolder {
        private TextView tvPosition;
        private RoundedImageView rivGroupImage;
        private TextView tvGroupName;
        private TextView tvScore;

        private LinearLayout header;
        private LinearLayout footer;

        public UserGroupPositionHolder(View v) {
            super(v);

            tvPosition = (TextView) v.findViewById(R.id.tv_group_position);
            rivGroupImage = (RoundedImageView) v.findViewById(R.id.riv_group_image);
            tvGroupName = (TextView) v.findViewById(R.id.tv_group_name);
            tvScore = (TextView) v.findViewById(R.id.tv_group_points);
            header = (LinearLayout) v.findViewById(R.id.header);
            footer = (LinearLayout) v.findViewById(R.id.footer);

            // custom fonts
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
            // tv_my_groups and tv_positions belong to the header, which is styled in every holder
            // even though it stays hidden on all but the first row.
            TextView tvMyGroups = (TextView) v.findViewById(R.id.tv_my_groups);
            tvMyGroups.setTypeface(font);
            TextView tvPositions = (TextView) v.findViewById(R.id.tv_positions);
            tvPositions.setTypeface(font);
            tvPosition.setTypeface(font);
            tvScore.setTypeface(font);

            font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
            tvGroupName.setTypeface(font);

            // getAdapterPosition is read when the click happens rather than captured here, because
            // a holder is reused for different positions.
            v.findViewById(R.id.group_position_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onGroupClicked(mGroupPositions.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * The image is reset to the default avatar before the load starts, so a recycled holder
         * does not keep the previous group's picture while the new one loads or if the load fails.
         */
        public void bind(GroupPosition groupPosition) {
            tvPosition.setText(groupPosition.getPosition());
            tvGroupName.setText(groupPosition.getName());
            tvScore.setText(groupPosition.getScore());

            // load group image
            rivGroupImage.setImageResource(R.drawable.ic_avatar_default);

            // The URL is the group name followed by .png, so each group's image file is named
            // after it; ImageLoader fills the view asynchronously.
            ImageLoader.getInstance().displayImage("https://s3.amazonaws.com/quinielac/groups/" + groupPosition.getName() + ".png",
                    rivGroupImage);

            // The header shows only at position 0 and the footer only at the last user-group
            // index; with 3 user groups the footer appears at position 2. The user-group list is
            // non-null here, because a user row exists only when it is.
            header.setVisibility((getAdapterPosition() == 0) ? View.VISIBLE : View.GONE);
            footer.setVisibility((getAdapterPosition() == mGroupRanking.getUserGroups().size() - 1) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Row for any group outside the user's own, using a plain list layout with no header or
     * footer.
     */
    private class GroupPositionHolder extends RecyclerView.ViewHolder {
        private TextView tvPosition;
        private RoundedImageView rivGroupImage;
        private TextView tvGroupName;
        private TextView tvScore;

        public GroupPositionHolder(View v) {
            super(v);

            tvPosition = (TextView) v.findViewById(R.id.txt_position);
            rivGroupImage = (RoundedImageView) v.findViewById(R.id.image_avatar);
            tvGroupName = (TextView) v.findViewById(R.id.txt_username);
            tvScore = (TextView) v.findViewById(R.id.txt_points);

            // change fonts
            Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
            tvPosition.setTypeface(font);
            tvScore.setTypeface(font);

            font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
            tvGroupName.setTypeface(font);

            // Looks up the tapped group by its current adapter position, as the user-group holder
            // does.
            v.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onGroupClicked(mGroupPositions.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Same binding as the user-group row minus the header and footer, including the
         * placeholder reset before the async image load.
         */
        public void bind(GroupPosition groupPosition) {
            tvPosition.setText(groupPosition.getPosition());
            tvGroupName.setText(groupPosition.getName());
            tvScore.setText(groupPosition.getScore());

            // load group image
            rivGroupImage.setImageResource(R.drawable.ic_avatar_default);

            ImageLoader.getInstance().displayImage("https://s3.amazonaws.com/quinielac/groups/" + groupPosition.getName() + ".png",
                    rivGroupImage);
        }
    }

    /**
     * Receives the GroupPosition behind a tapped row; both holders check for a null listener
     * before calling it.
     */
    public interface OnGroupClickListener {
        void onGroupClicked(GroupPosition group);
    }
}
