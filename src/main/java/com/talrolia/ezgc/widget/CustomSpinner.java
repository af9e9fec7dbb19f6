/*
 * Shows the chosen option as text beside a right-aligned icon, and on click opens a single-choice
 * dialog listing mChoiceItems[0]. When the user taps an item and then presses the positive button,
 * setCheckedItem runs and updates the text; getValue returns the matching entry of
 * mChoiceItems[1]. Labels, values, title and button texts come from XML attributes or setters. The
 * static dialog is rebuilt when a spinner with a different context is clicked.
 */
package com.talrolia.ezgc.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;

/**
 * 简单Spinner控件
 *
 */
public class CustomSpinner extends LinearLayout implements CustomWidgetIntf {
    private TextView mSpinnerText; //显示文字
    private ImageView mSpinnerImage; //显示图标
    private Context mContext = null;

    /**
     * Static, so one dialog is shared by spinners of the same context. Each click resets its parameters, and
     * release() on any spinner discards it for all.
     */
    private static SimpleAlertDialog mDialog = null;
    private static Context sDialogContext = null;

    private int mCheckedItem = -1; //-1 表示未选择任何项
    private String mTitle = null;
    private String mOkBtnStr = "";
    private String mCancelBtnStr = "";

    /**
     * Row 0 holds the labels shown in the dialog and on the spinner, and row 1 holds the values
     * returned by getValue, paired by index.
     */
    private String[][] mChoiceItems = null;

    /**
     * 选项被点击时的监听
     */
    private OnClickListener clickSpinnerLtn = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // Contexts are compared by identity, and a spinner from another context releases the
            // old dialog. Every click then clears and reapplies this spinner's title, items,
            // checked index and buttons, because another spinner may have configured the shared
            // dialog last.
            if (mDialog == null || sDialogContext != mContext) {
                if (mDialog != null) {
                    mDialog.release();
                }
                mDialog = new SimpleAlertDialog(mContext);
                sDialogContext = mContext;
            }
            if (mChoiceItems != null) {
                mDialog.clearParams();
                mDialog.setTitle(mTitle);
                mDialog.setSingleChoiceItems(mChoiceItems[0], mCheckedItem);
                mDialog.setDialogListenerAdapter(selectItemLtn);
                mDialog.setNegativeButton(mCancelBtnStr);
                mDialog.setPositiveButton(mOkBtnStr);
                mDialog.show();
            }
        }
    };

    /**
     * 选项监听器
     */
    private SimpleAlertDialog.DialogListenerAdapter selectItemLtn = new SimpleAlertDialog.DialogListenerAdapter(){
        // Holds the last tapped index across openings; cancelling does not reset it, and only the
        // positive button applies it.
        private int mWhich = -1;
        @Override
        public void onItemClick(DialogInterface dialog, int which) {
            mWhich = which;
        }

        @Override
        public void onPositiveBtnClick(DialogInterface dialog, int which) {
            if (mWhich > -1) {
                setCheckedItem(mWhich);
            }
        }
    };

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initView uses the passed context, so mContext need not be set first; the click listener
        // reads mContext only later.
        initView(context);
        mContext = context;

        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CustomSpinner);
        mOkBtnStr = typedArr.getString(R.styleable.CustomSpinner_okBtnStr);
        mCancelBtnStr = typedArr.getString(R.styleable.CustomSpinner_cancelBtnStr);
        mTitle = typedArr.getString(R.styleable.CustomSpinner_title);
        Drawable spinnDrawable = typedArr.getDrawable(R.styleable.CustomSpinner_spinnerDrawable);
        mSpinnerImage.setImageDrawable(spinnDrawable);
        CharSequence[] choices = typedArr.getTextArray(R.styleable.CustomSpinner_spinnerList);
        CharSequence[] choiceValues = typedArr.getTextArray(R.styleable.CustomSpinner_spinnerListv);
        typedArr.recycle();
        // If only one array is given, it serves as both labels and values, and null entries become
        // "". The row length follows choiceValues, so choices is indexed up to choiceValues.length
        // - 1.
        if (choices != null || choiceValues != null) {
            if (choices == null) {
                choices = choiceValues;
            }
            if (choiceValues == null) {
                choiceValues = choices;
            }
            mChoiceItems = new String[2][choiceValues.length];
            for (int i = 0; i< choiceValues.length; i++){
                mChoiceItems[0][i] = choices[i] != null ? choices[i].toString() : "";
                mChoiceItems[1][i] = choiceValues[i] != null ? choiceValues[i].toString() : "";
            }
        }
    }

    public CustomSpinner(Context context) {
        super(context);

        initView(context);
        mContext = context;
    }

    /*
     * 初始化Spinner控件
     */
    protected void initView(Context context){
        mSpinnerText = new TextView(context);
        mSpinnerImage = new ImageView(context);

        setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams llWarp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mSpinnerText, llWarp);

        // This child fills the remaining width and right-aligns the icon, which pushes the icon to
        // the far edge.
        LayoutParams llImage = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout llayImg = new LinearLayout(context);
        llayImg.setGravity(Gravity.RIGHT);
        addView(llayImg, llImage);
        llayImg.addView(mSpinnerImage, llWarp);

        this.setOnClickListener(clickSpinnerLtn);
    }

    /**
     * 设置 Spinner 的图标
     * @param imgRes
     */
    public void setSpinnerImage(int imgRes){
        mSpinnerImage.setImageResource(imgRes);
    }

    /**
     * 设置 选项状态
     * @param checkedItem
     */
    public void setCheckedItem(int checkedItem){
        mCheckedItem = checkedItem;
        // Any index is stored, but the text changes only for an index inside the labels; otherwise
        // the old text stays while getValue returns null.
        if (mChoiceItems != null && mCheckedItem < mChoiceItems[0].length && mCheckedItem > -1) {
            mSpinnerText.setText(mChoiceItems[0][mCheckedItem]);
        }
    }

    /**
     * 设置 选项列表
     * @param choiceItems
     */
    public void setChoiceItems(String[][] choiceItems){
        mChoiceItems = choiceItems;
        // Refreshes the text for the index already stored; passing null leaves the text as it was.
        if (mChoiceItems != null && mCheckedItem < mChoiceItems[0].length && mCheckedItem > -1) {
            mSpinnerText.setText(mChoiceItems[0][mCheckedItem]);
        }
    }

    /**
     * 设置 标题
     * @param titleRes
     */
    public void setTitle(int titleRes){
        mTitle = mContext.getResources().getString(titleRes);
    }
    
    /**
     * 设置 标题
     * @param titleStr
     */
    public void setTitle(String titleStr){
        mTitle = titleStr;
    }

    /**
     * 设置 按钮名称
     * @param okBtnStr
     * @param cancelBtnStr
     */
    public void setBtnStr(String okBtnStr, String cancelBtnStr){
        mOkBtnStr = okBtnStr;
        mCancelBtnStr = cancelBtnStr;
    }

    @Override
    public String getValue() {
        // Returns null when there are no items, no checked item, or when the index is past the end
        // of the values row.
        if (mChoiceItems == null || mChoiceItems[1] == null || mCheckedItem < 0 ||
                                                    mChoiceItems[1].length <= mCheckedItem) {
            return null;
        }
        return mChoiceItems[1][mCheckedItem];
    }

    @Override
    public int verify() {
        //不需要验证
        return 0;
    }

    @Override
    public void release(){
        // Clearing sDialogContext as well means that the next click on any spinner builds a new
        // dialog.
        if (mDialog != null) {
            mDialog.release();
            mDialog = null;
            sDialogContext = null;
        }
    }
}
