/*
 * Binds group members to RecyclerView rows, one row per list entry, each showing rank, name, score
 * and an avatar. The list is held by reference, so the owner adds to it and calls
 * notifyDataSetChanged.
 */
package com.mironor.quinielacaliente.group_ranking;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.GroupMember;

import java.util.ArrayList;

public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private ArrayList<GroupMember> mGroupMembers;

	public MembersAdapter(Context context, ArrayList<GroupMember> groupMembers) {
		mContext = context;
		mGroupMembers = groupMembers;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_group_table,
				parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MemberHolder memberHolder = (MemberHolder) holder;
		// The cast holds because onCreateViewHolder only ever creates MemberHolder instances.
		memberHolder.bind(mGroupMembers.get(position));
	}

	@Override
	public int getItemCount() {
		return mGroupMembers.size();
	}

	/**
	 * An inner class, so the holder can reach the adapter's mContext to load font assets.
	 */
	private class MemberHolder extends RecyclerView.ViewHolder {

		private TextView tvPosition;
		private RoundedImageView rivMemberImage;
		private TextView tvMemberName;
		private TextView tvScore;

		public MemberHolder(View v) {
			super(v);
			tvPosition = (TextView) v.findViewById(R.id.txt_position);
			rivMemberImage = (RoundedImageView) v.findViewById(R.id.image_avatar);
			tvMemberName = (TextView) v.findViewById(R.id.txt_username);
			tvScore = (TextView) v.findViewById(R.id.txt_points);

			// Fonts are loaded from assets each time a holder is created: bold for position and
			// score, regular for the name.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
			tvPosition.setTypeface(font);
			tvScore.setTypeface(font);
			font = Typeface.createFromAsset(mContext.getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
			tvMemberName.setTypeface(font);
		}

		public void bind(GroupMember groupMember) {
			// Ranks follow list order, so the first row shows 1; the list must therefore already
			// be sorted.
			tvPosition.setText(String.valueOf(getAdapterPosition() + 1));
			tvMemberName.setText(groupMember.getName());
			tvScore.setText(groupMember.getScore());
			// Resets the avatar first, so a recycled row shows the default image rather than the
			// previous member's while the new one loads.
			rivMemberImage.setImageResource(R.drawable.ic_avatar_default);
			// Equals signs are removed from the user ID before it is used as the image file name.
			ImageLoader.getInstance().displayImage("https://files.example/users/"
					+ groupMember.getUserID().replace("=", "") + ".png", rivMemberImage);
		}
	}
}
