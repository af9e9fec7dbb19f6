/*
 * Binds a ClientCompany to a search result row that has a long-press delete panel. updateView
 * stores the company and position that the shared click listener passes to the callback. A long
 * press shows the panel and attaches its dismiss listener, and a tap on the panel hides it. The
 * delete button calls OnDeleteCallback straight away with no confirmation, and any other tap calls
 * OnItemClickCallback.
 */
package com.talrolia.ezgc.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.ClientCompany;

public class SearchClientCompanyItem extends BaseListItemView {

	private int mPosition;
	private LinearLayout mDeleteLayout;
	private Button mDeleteBtn;
	private OnDeleteCRMCallback mCallback;
	private ClientCompany mCurClientCompany;

	public SearchClientCompanyItem(Context context) {
		super(context);
	}

	@Override
	public void updateView(Object data, int position) {
		TextView title = (TextView) findSubItemViewById(R.id.search_client_company_item);

		mDeleteLayout = (LinearLayout) findSubItemViewById(R.id.delete_btn_layout);
		// Hidden on every bind because rows are reused.
		mDeleteLayout.setVisibility(View.GONE);

		mDeleteBtn = (Button) findSubItemViewById(R.id.search_delete_btn);
		mDeleteBtn.setOnClickListener(mClickListener);
		ClientCompany mClientCompany = (ClientCompany) data;
		mCurClientCompany = mClientCompany;
		mPosition = position;
		title.setText(mClientCompany.getCusName());
		mView.setOnLongClickListener(mLongClickListener);
		mView.setOnClickListener(mClickListener);
	}

	/**
	 * Never returns null: before the first updateView it creates and keeps an empty ClientCompany,
	 * which a later bind replaces.
	 */
	public ClientCompany getClientCompany() {
		if (mCurClientCompany == null) {
			mCurClientCompany = new ClientCompany();
		}
		return mCurClientCompany;
	}
	
	public void setCallback(OnDeleteCRMCallback callback) {
		this.mCallback = callback;
	}
	
	private OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
				mDeleteLayout.setVisibility(View.VISIBLE);
				mDeleteLayout.setOnClickListener(mClickListener);
				return true;
		}
	};

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a callback no tap has any effect, including the panel dismiss.
			if (mCallback != null) {
				if (v == mDeleteBtn) {
					mCallback.OnDeleteCallback(mCurClientCompany, mPosition);
				} else if(v == mDeleteLayout){
					mDeleteLayout.setVisibility(View.GONE);
				}else{
					mCallback.OnItemClickCallback(mCurClientCompany, mPosition);
				}
			}
		}
	};

	@Override
	public int getListItemViewLayoutRes() {
		return R.layout.search_clientcompany_item;
	}

}
