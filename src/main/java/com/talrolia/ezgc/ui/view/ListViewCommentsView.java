/*
 * Comment row in a check-in thread whose child views are public fields for direct access by
 * callers. The constructor inflates check_in_comment and keeps the name, date, content and two
 * line views. updateCommentView fills the three texts, and updateCountView hides all five views.
 * updateCommentView does not restore visibility, so a row first used through updateCountView shows
 * nothing after it until the caller makes its views visible again.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.CheckInComment;

public class ListViewCommentsView extends LinearLayout {

    public TextView name;

    public TextView date;

    public TextView content;

    public View line;

    public View line2;

    public ListViewCommentsView(Context context) {
        super(context);

        View convertView = LayoutInflater.from(context).inflate(R.layout.check_in_comment, null);

        name = (TextView) convertView.findViewById(R.id.name);
        date = (TextView) convertView.findViewById(R.id.date);
        content = (TextView) convertView.findViewById(R.id.content);
        line = convertView.findViewById(R.id.line);
        line2 = convertView.findViewById(R.id.line_2);

        addView(convertView, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

    }

    public void updateCommentView(CheckInComment comment) {

        name.setText(comment.getName());
        // The comment's time goes into the date view.
        date.setText(comment.getTime());
        content.setText(comment.getContent());
    }

    public void updateCountView(int countNum) {
        name.setVisibility(View.GONE);
        date.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
    }
}
