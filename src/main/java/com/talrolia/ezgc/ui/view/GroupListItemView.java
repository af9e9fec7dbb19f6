/*
 * Builds one row of a group list from the group_list_item layout, showing a group's icon, its
 * display name and a section title that says whether the current user created or joined the group.
 * The constructor inflates the layout once and keeps the icon and name views. One of the three
 * updateView overloads then binds a Group, and showTitle shows or removes the title block. Each
 * overload stores the group in mGroup and rewires the icon's click listener, which opens
 * AddGroupActivity with the group's id under the extra "group_GID".
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.ui.AddGroupActivity;
import com.talrolia.ezgc.ui.ScrollActivity;

public class GroupListItemView extends RelativeLayout {
    private View mView;
    private ImageView mGroupIcon;
    private TextView mGroupDisplayNameText;
    private Context mContext;
    private Group mGroup;
    /**
     * Hosting activity used to start AddGroupActivity; it is set by casting the constructor's
     * context, so a context that is not a ScrollActivity throws ClassCastException when the row is
     * built.
     */
    private ScrollActivity mActvity;
    private int height = 78;

    public GroupListItemView(Context context) {
        super(context);
        mContext = context;
        mActvity = (ScrollActivity) mContext;
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.group_list_item, null);
        mGroupIcon = (ImageView) mView.findViewById(R.id.group_icon);
        mGroupDisplayNameText = (TextView) mView.findViewById(R.id.group_name);
        LayoutParams rl = new LayoutParams(LayoutParams.MATCH_PARENT,
                 LayoutParams.WRAP_CONTENT);
        addView(mView, rl);
    }

    /**
     * Full bind that also sets the title text by comparing the creator id to userid: equal ids
     * give create_group_self and any other value gives attend_group_other, so creator 7 with
     * userid 7 shows the self text.
     */
    public void updateView(Group group, long userid) {
        mGroup = group;
        if (group.getCreatorUserId() == userid) {
            ((TextView) mView.findViewById(R.id.title_name))
                    .setText(R.string.create_group_self);
        } else {
            ((TextView) mView.findViewById(R.id.title_name))
                    .setText(R.string.attend_group_other);
        }
        mGroupIcon.setBackgroundResource(group.getIconDrawable());
        // The listener reads mGroup when it is clicked, not the parameter, so a recycled row that
        // is bound again opens the group bound last.
        mGroupIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddGroupActivity.class);
                intent.putExtra("group_GID", mGroup.getId());
                mActvity.startActivity(intent);

            }
        });
        mGroupDisplayNameText.setText(group.getDisplayName());
        mGroupDisplayNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Changes the title text only at the boundary where the previous group was created by the user
     * and the current one was not; in every other case the title keeps whatever text it last held.
     */
    public void updateView(Group groupcur, Group groupbefore, long userid) {
        mGroup = groupcur;
        if (groupbefore.getCreatorUserId() == userid
                && groupcur.getCreatorUserId() != userid) {
            ((TextView) mView.findViewById(R.id.title_name))
                    .setText(R.string.attend_group_other);
        }
        mGroupIcon.setBackgroundResource(groupcur.getIconDrawable());
        mGroupIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddGroupActivity.class);
                intent.putExtra("group_GID", mGroup.getId());
                mActvity.startActivity(intent);
            }
        });
        mGroupDisplayNameText.setText(groupcur.getDisplayName());
        mGroupDisplayNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Binds the icon, the name and the click only; the title text is left as it was.
     */
    public void updateView(Group groupcur) {
        mGroup = groupcur;
        mGroupIcon.setBackgroundResource(groupcur.getIconDrawable());
        mGroupIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddGroupActivity.class);
                intent.putExtra("group_GID", mGroup.getId());
                mActvity.startActivity(intent);
            }
        });
        mGroupDisplayNameText.setText(groupcur.getDisplayName());
        mGroupDisplayNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * True shows the title block, and false sets it GONE so the row takes no space for it.
     */
    public void showTitle(boolean flag) {
        if (flag) {
            mView.findViewById(R.id.title).setVisibility(
                    View.VISIBLE);
        } else {
            mView.findViewById(R.id.title).setVisibility(
                    View.GONE);
        }
    }
}
