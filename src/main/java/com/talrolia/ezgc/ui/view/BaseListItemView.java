/*
 * Base for list rows that inflate one layout resource and wrap it in this RelativeLayout. The
 * constructors call getListItemViewLayoutRes, and the first two also call isItemFixedHeight,
 * before the subclass's own field initializers have run, so overrides must not rely on subclass
 * fields. Subclasses fill the row in updateView and find children through findSubItemViewById.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;

public abstract class BaseListItemView extends RelativeLayout {

    protected Context mContext;
    protected View mView;
    public boolean flag = true;
    protected int listHeight = 52;

    public BaseListItemView(Context context) {
        super(context);
        mContext = context;

        // Inflating with a null parent drops the root's layout attributes, so the LayoutParams
        // passed to addView alone decide the size.
        mView = LayoutInflater.from(mContext)
                .inflate(getListItemViewLayoutRes(), null);
        // Fixed-height rows take list_item_height from resources; other rows wrap their content.
        float h = context.getResources().getDimension(R.dimen.list_item_height);
        
        if (isItemFixedHeight()){
            this.addView(mView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, (int) h));
        }            
        else{
            this.addView(mView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
            
    }

    public BaseListItemView(Context context, int pageType) {
        super(context);
        mContext = context;

        mView = LayoutInflater.from(mContext)
                .inflate(getListItemViewLayoutRes(), null);
        // Example: with SHEIGHT 1600 and listHeight 52, the height is 1600 / 800 * 52 = 104
        // pixels.
        if (isItemFixedHeight()){
            // height scaled from an 800px reference screen height
            this.addView(mView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, (int) (Constants.SHEIGHT / 800f * listHeight)));
        }
        else{
            this.addView(mView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

    }

    public BaseListItemView(Context context, LayoutParams layoutParams) {
        super(context);
        mContext = context;

        mView = LayoutInflater.from(mContext)
                .inflate(getListItemViewLayoutRes(), null);
        // The caller's params are used as given, and isItemFixedHeight is not consulted.
        this.addView(mView, layoutParams);

    }

    public View findSubItemViewById(int id) {
        return mView.findViewById(id);
    }

    public abstract int getListItemViewLayoutRes();

    protected boolean isItemFixedHeight() {
        // Returns the public flag, which is true unless changed. The flag is already initialized
        // when the constructors call this method, so rows are fixed height by default.
        return flag;
    }

    public abstract void updateView(Object obj, int position);

    /**
     * Callbacks for deleting a row and clicking a row, each given the bound object and its
     * position.
     */
    public interface OnDeleteCRMCallback {
        public void OnDeleteCallback(Object obj, int position);

        public void OnItemClickCallback(Object obj, int position);

    }
}
