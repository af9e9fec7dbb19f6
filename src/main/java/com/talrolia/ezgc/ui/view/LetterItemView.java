/*
 * Row in a client company list grouped by letter, showing the company name under an optional
 * first-letter header. A tap on the row calls OnItemClickCallback. A long press reveals a delete
 * layout whose button calls OnDeleteCallback with the company and position, and a tap on the
 * layout hides it again. No callback runs until setCallback is called, and updateView hides the
 * delete layout on every bind so a recycled row never starts open.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.utils.PinyinUtil;

public class LetterItemView extends LinearLayout {
    private Context mContext;
    private int mPosition;
    private TextView mFirstHintText;
    private TextView mContent;
    private Button mDeleteBtn;
    private View mView;
    private ClientCompany mCurClientCompany;
    private BaseListItemView.OnDeleteCRMCallback mCallback;
    private LinearLayout mDeleteLayout;

    /**
     * Returns true to consume the long press, so Android does not also deliver a click on the row.
     */
    private OnLongClickListener mLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            // The delete layout gets its click listener on the first long press, not in
            // initialize.
            mDeleteLayout.setOnClickListener(mClickListener);
            return true;
        }
    };

    /**
     * One listener is shared by the row, the delete button and the delete layout, and it branches
     * on which view was clicked; with a null mCallback every branch is skipped, including hiding
     * the layout.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mCallback != null) {
                if (v == mDeleteBtn) {
                    mCallback.OnDeleteCallback(getCurClientCompany(), mPosition);
                } else if (v == mView) {
                    mCallback.OnItemClickCallback(getCurClientCompany(),
                            mPosition);
                } else if (v == mDeleteLayout) {
                    mDeleteLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    public LetterItemView(Context context) {
        super(context);
        mContext = context;

        initialize();
    }

    private void initialize() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.letter_item_view, null);
        mFirstHintText = (TextView) mView.findViewById(R.id.text_first_char_hint);
        mContent = (TextView) mView.findViewById(R.id.content);

        mDeleteLayout = (LinearLayout) mView.findViewById(R.id.delete_layout);
        mDeleteBtn = (Button) mView.findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(mClickListener);

        mDeleteLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        mView.setBackgroundResource(R.drawable.list_bg);
        mView.setOnClickListener(mClickListener);
        mView.setOnLongClickListener(mLongClickListener);

        addView(mView, lp);
    }

    public void setCallback(BaseListItemView.OnDeleteCRMCallback callback) {
        mCallback = callback;
    }

    public void updateView(ClientCompany clientCompany, int position) {
        PinyinUtil pinyin = PinyinUtil.getInstance(mContext);
        // Hidden first, so a delete layout left open on a recycled row does not stay visible for a
        // new company.
        mDeleteLayout.setVisibility(View.GONE);

        mCurClientCompany = clientCompany;
        mPosition = position;
        // The header shows the company's first letter after passing it through
        // PinyinUtil.minletterTomaxletter.
        mFirstHintText.setText(pinyin.minletterTomaxletter(clientCompany.getFirstLetter()));
        mContent.setText(clientCompany.getCusName());
    }

    /**
     * Never returns null: before any updateView it lazily creates an empty ClientCompany, so the
     * callbacks always get an object.
     */
    public ClientCompany getCurClientCompany() {
        if (mCurClientCompany == null) {
            mCurClientCompany = new ClientCompany();
        }
        return mCurClientCompany;
    }

    public void showLetter() {
        mFirstHintText.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the header's space as well as hiding it.
     */
    public void hideLetter() {
        mFirstHintText.setVisibility(View.GONE);
    }

}
