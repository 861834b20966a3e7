/*
 * Card that shows a group's name, a private marker and a remote image. The child views are found
 * once after inflation and reused by setGroup, which can be called again to rebind the card to
 * another group.
 */
package com.mironor.quinielacaliente.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;
import com.mironor.quinielacaliente.data.Group;

public class GroupCard extends FrameLayout {

    private TextView mTxtTitle;
    private ImageView mImageGroup;
    private ImageView mImagePrivate;

    public GroupCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.group_card, this);
        loadView();
    }

    public GroupCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.group_card, this);
        loadView();
    }

    private void loadView() {
        mImageGroup = (ImageView) findViewById(R.id.image_group);
        mImagePrivate = (ImageView) findViewById(R.id.image_private);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
    }

    public void setTypeface(Typeface typeface) {
        mTxtTitle.setTypeface(typeface);
    }

    /**
     * The image is requested from a fixed remote folder as the file named after the group with
     * ".png" appended. The request goes through the shared ImageLoader instance, which fills the
     * view asynchronously.
     */
    public void setGroup(Group group) {
        mTxtTitle.setText(group.getName());

        // INVISIBLE rather than GONE keeps the marker's space, so the title does not shift between
        // public and private groups.
        if (group.isPrivate()) {
            mImagePrivate.setVisibility(VISIBLE);
        } else {
            mImagePrivate.setVisibility(INVISIBLE);
        }

        String groupUrl = "https://s3.amazonaws.com/quinielac/groups/" + group.getName() + ".png";
        ImageLoader.getInstance().displayImage(groupUrl, mImageGroup);
    }
}
