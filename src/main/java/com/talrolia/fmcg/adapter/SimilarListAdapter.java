/*
 * Renders SimilarInfo rows with an optional tvHint section header whose content depends on the
 * sort mode passed to setType. Under product sort the header shows the related product name once
 * per run of equal product ids. Under name sort, or with no type set, it shows the first letter
 * once per run of equal letters. setData also builds a map from each first letter to the position
 * where its run starts, exposed by getLetterTag. Each row's left image opens a shared confirmation
 * dialog whose OK button deletes the entry's picture and database record for the constructor's
 * shop and record ids, then broadcasts update_similars if the database delete succeeds.
 */
package com.talrolia.fmcg.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilarListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<SimilarInfo> mData;
	/**
	 * Maps a first letter to the position where its run starts; rebuilt by setLetterTagsMap.
	 */
	private Map<String, Integer> letterTag;

    /**
     * Compared against the view ids ll_prodcut_sort and ll_name_sort; the default 0 selects letter
     * headers.
     */
    private int mType;
    /**
     * One builder is shared by all rows: its cancel button is fixed in the constructor, while each
     * delete tap replaces the OK button with one bound to that row's item before showing.
     */
    private AlertDialog.Builder mDialogBuilder;
    private FmcgDBUtils mDB;
    private SimilarManager mSimilarManager;
    /**
     * Stays 0 unless the three-argument constructor is used; it is passed to the database delete.
     */
    private long mShopId;
    private long mRecordId;

	public SimilarListAdapter(Context context) {
	    mContext = context;
		letterTag = new HashMap<String, Integer>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDB = FmcgDBUtils.getInstance(mContext);
		mSimilarManager = new SimilarManager(mContext);
		
        mDialogBuilder = new AlertDialog.Builder(mContext);
        mDialogBuilder.setMessage(R.string.fmcg_upload_delete_msg);
        
        mDialogBuilder.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
	}

    /**
     * Use this constructor when rows must be deletable, because the one-argument form leaves both
     * ids at 0.
     */
    public SimilarListAdapter(Context context, long shopId, long recordId) {
        this(context);
        
        mShopId = shopId;
        mRecordId = recordId;
    }

	public void setType(int type) {
		mType = type;
	}

	@Override
	public int getCount() {
	    // Null data, as before setData is first called, counts as an empty list.
	    return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setData(List<SimilarInfo> data) {
		// Stores the reference, not a copy, and rebuilds the letter map at once; if the list is
		// later changed in place, the map must be rebuilt by calling setLetterTagsMap again.
		this.mData = data;
		
		// 将所有位置对应的字母添加到map里面
        setLetterTagsMap();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(null==convertView)
			convertView = mInflater.inflate(R.layout.fmcg_auction_manage_item,
					null);
		
		final SimilarInfo info=mData.get(position);

		TextView itemText = (TextView) convertView.findViewById(R.id.tvHint);
		View ivArrow = convertView.findViewById(R.id.ivArrow);
		// Product sort: the arrow is shown and the header carries the related product name.
		if (null != itemText && mType == R.id.ll_prodcut_sort) {
			if (ivArrow != null) {
				ivArrow.setVisibility(View.VISIBLE);
			}

			if (position == 0) {
				itemText.setVisibility(View.VISIBLE);
			} else {
			    long lastProductId = mData.get(position - 1)
						.getRelatedProductId();
				long currentProductId = info.getRelatedProductId();
				if(lastProductId != currentProductId)
				{
                    // Ids at or below zero mean there is no related product, so a run of such rows
                    // stays headerless even when the ids differ, as with 0 then -1; a change such
                    // as 0 to 5 shows the header.
                    if ((lastProductId <= 0) && (currentProductId <= 0)) {
                    	itemText.setVisibility(View.GONE);
                    }
                    else{
                    	itemText.setVisibility(View.VISIBLE);
                    }
				}
				else
				{
					itemText.setVisibility(View.GONE);
				}
			}
			itemText.setText(info
					.getRelatedProduct());
		}

		if (null != itemText && mType == R.id.ll_name_sort||mType==0) {

			if (ivArrow != null) {
				ivArrow.setVisibility(View.GONE);
			}

			if (position == 0) {
				itemText.setVisibility(View.VISIBLE);
			} else {
				String previewChar = mData.get(position - 1).getFirstLetter();
				String currentChar = info
						.getFirstLetter();
				// The previous row's first letter must be non-null, because equals is called on
				// it.
				if (previewChar.equals(currentChar)) {
					itemText.setVisibility(View.GONE);
				} else {
					itemText.setVisibility(View.VISIBLE);
				}
			}
			itemText.setText(info.getFirstLetter());
		}

		TextView productName = (TextView) convertView
				.findViewById(R.id.tvProductName);

		if (null != productName) {
			productName.setText(info.getSiminlar());
		}

		TextView companyName = (TextView) convertView
				.findViewById(R.id.tvCompanyName);

		if (null != companyName) {
			// An empty factory clears the text, so a recycled row does not keep another item's
			// company name.
			if (!StringUtil.isEmpty(info.getFactory())) {
				companyName.setText(info.getFactory());
			} else {
				companyName.setText("");
			}
		}
		
        ImageView delet = (ImageView) convertView.findViewById(R.id.ivLeft);

        // A fresh listener on each bind captures this row's info, so the dialog deletes the item
        // the row now shows rather than an earlier one.
        delet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogBuilder.setPositiveButton(R.string.ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                
                                mSimilarManager.deletePicture(
                                        mRecordId, info.getId());
                                
                                // Only this database result decides the broadcast; the picture
                                // delete above has no effect on it.
                                boolean isDelet = mDB.deleteSimilar(
                                        mShopId, Constants.userId, 
                                        mRecordId,
                                        info.getId());
                                
                                if(isDelet) {
                                    // The broadcast carries is_goto_new set to false.
                                    mContext.sendBroadcast(new Intent("update_similars").putExtra("is_goto_new", false));
                                }

                            }
                        });
                // AlertDialog.Builder.show creates and displays a new dialog from the builder's
                // current settings each time it is called.
                mDialogBuilder.show();
            }
        });

		return convertView;
	}

	public Map<String, Integer> getLetterTag() {
		return letterTag;
	}

	/**
	 * Walks the list once, recording the letter at index 0 and at every index where the letter
	 * differs from the previous one: letters A, A, B, C, C give {A=0, B=2, C=3}. If a letter comes
	 * back after a different one, its entry is overwritten with the later start position.
	 */
	public void setLetterTagsMap() {
		letterTag.clear();
		for (int i = 0; i < getCount(); i++) {
			if(i==0){
				letterTag.put(mData.get(0).getFirstLetter(), i);
			}else{
				String previewChar = mData.get(i - 1).getFirstLetter();
				String currentChar = mData.get(i).getFirstLetter();
				if (!previewChar.equals(currentChar)) {
					letterTag.put(currentChar, i);
				}
			}
		}
	}
}
