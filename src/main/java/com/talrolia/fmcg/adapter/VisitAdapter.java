/*
 * Builds a flattened row list for a visit plan screen from VisitInfo records. Pending (UNDO)
 * visits come first, sorted by VisitPlaySort, then an add marker row (OtherViewData type 0). If
 * any visits are done, a divider marker (type 1) follows, then those visits in input order. Each
 * row is a Hashtable holding one object under FIRST_TAG; getItem unwraps it, and isEnabled,
 * getItemViewType and getView branch on its exact class. Click handlers cast the context to
 * VisitActivity and start activities through its parent Activity, so the adapter only works in
 * that hosting arrangement.
 */
package com.talrolia.fmcg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.R;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.ui.VisitActivity;
import com.talrolia.fmcg.ui.VisitFailedActivity;
import com.talrolia.fmcg.ui.WorkActivity;
import com.talrolia.fmcg.util.VisitPlaySort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class VisitAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, which may be null.
	 */
	private List<VisitInfo> mVisits = new ArrayList<VisitInfo>();
	private Context mContext;
	/**
	 * Built only by loadData from the constructor, so later changes to mVisits never reach the
	 * rows.
	 */
	private ArrayList<Hashtable<String, Object>> mData;

	private ViewOnClickListener mListener;

	private final static String FIRST_TAG = "first-tag";

	/**
	 * Marker row payload: mType 0 is the add row, any other value the divider before history.
	 */
	class OtherViewData {
		int mType;
	};

	private LayoutInflater mInflater;

	public VisitAdapter(Context context, List<VisitInfo> data) {
		this.mVisits = data;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loadData();
	}

	private void loadData() {
		OtherViewData otherViewData = null;
		Hashtable<String, Object> other = null;
		// Only sizes the list's capacity: with 5 visits of which 2 are done, rows are 3 pending +
		// add + divider + 2 done = 7 = len + 2; with no visits it stays 1.
		int count = 1;
		otherViewData = new OtherViewData();
		other = new Hashtable<String, Object>();
		if (mVisits != null && mVisits.size() > 0) {
			int len = mVisits.size();

			new VisitInfo();
			List<VisitInfo> listVisits = new ArrayList<VisitInfo>();
			List<VisitInfo> listUnVisits = new ArrayList<VisitInfo>();
			for (int i = 0; i < len; i++) {
				VisitInfo visitInfo = mVisits.get(i);

				// Every state other than UNDO, failed visits included, goes to the history group.
				if (visitInfo.getExcuseFlag() == VisitInfo.UNDO) {
					listUnVisits.add(visitInfo);
				} else {
					listVisits.add(visitInfo);
				}
			}
			// Only pending visits are sorted; history keeps the order of the input list.
			Collections.sort(listUnVisits, new VisitPlaySort(
					this.mContext));
			int countVisit = listVisits.size();
			int countUnVisit = listUnVisits.size();
			if (0 < countVisit) {
				count = len + 2;
			} else {
				count = len + 1;
			}

			mData = new ArrayList<Hashtable<String, Object>>(count);

			Hashtable<String, Object> unVisits = null;
			for (int i = 0; i < countUnVisit; i++) {
				unVisits = new Hashtable<String, Object>();
				unVisits.put(FIRST_TAG, listUnVisits.get(i));
				mData.add(unVisits);
			}
			otherViewData.mType = 0;
			other.put(FIRST_TAG, otherViewData);
			mData.add(other);

			if (0 < countVisit) {
				OtherViewData otherViewData1 = new OtherViewData();
				otherViewData1.mType = 1;
				Hashtable<String, Object> histroy = new Hashtable<String, Object>();
				histroy.put(FIRST_TAG, otherViewData1);
				mData.add(histroy);

				Hashtable<String, Object> visits = null;
				for (int i = 0; i < countVisit; i++) {
					visits = new Hashtable<String, Object>();
					visits.put(FIRST_TAG, listVisits.get(i));
					mData.add(visits);
				}
			}
		} else {
			// With a null or empty visit list, the only row is the add marker.
			mData = new ArrayList<Hashtable<String, Object>>(count);

			otherViewData.mType = 0;
			other.put(FIRST_TAG, otherViewData);

			mData.add(other);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Pending visits and the add marker are clickable; done visits and the divider are not.
	 */
	@Override
	public boolean isEnabled(int positon) {
		boolean isen = false;
		VisitInfo info;
		Object obj = this.getItem(positon);
		if (null != obj) {
			// Exact class comparison, so an object of a VisitInfo subclass would count as neither
			// kind and stay disabled.
			if (obj.getClass() == VisitInfo.class) {
				info = (VisitInfo) obj;
				if (info.getExcuseFlag() == VisitInfo.UNDO) {
					isen = true;
				}
			} else if (obj.getClass() == OtherViewData.class) {
				OtherViewData viewData = (OtherViewData) obj;
				if (viewData.mType == 0) {
					isen = true;
				}
			}
		}
		return isen;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Types: 0 add marker (also the default), 1 pending visit, 2 divider, 3 done visit;
		// getViewTypeCount must stay 4 to cover them.
		int type = 0;
		Object obj = this.getItem(position);
		if (null != obj) {
			if (obj.getClass() == VisitInfo.class) {
				VisitInfo info = (VisitInfo) obj;
				if (info.getExcuseFlag() == VisitInfo.UNDO) {//未执行
					type = 1;
				} else {
					type = 3;//历史
				}
			} else if (obj.getClass() == OtherViewData.class) {
				OtherViewData viewData = (OtherViewData) obj;
				if (viewData.mType != 0) {
					type = 2;
				}
			}
		}
		return type;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mData ? null : mData.get(position).get(FIRST_TAG);
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		Object obj = this.getItem(position);
		// Marker rows all report id 0.
		if (null != obj && obj.getClass() == VisitInfo.class) {
			id = ((VisitInfo) obj).getId();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = this.getItem(position);
		int nViewType = this.getItemViewType(position);
		// The list recycles views per view type, so a convertView always comes from the layout
		// chosen for this type.
		if (null == convertView) {
			if (nViewType == 0) {
				convertView = mInflater.inflate(R.layout.fmcg_visit_item_add,
						null);
			} else if (1 == nViewType) {
				convertView = mInflater.inflate(R.layout.fmcg_visit_item_info,
						null);
			} else if (3 == nViewType) {
				convertView = mInflater.inflate(
						R.layout.fmcg_visit_item_info_done, null);
			} else {
				convertView = mInflater.inflate(R.layout.fmcg_visit_item_line,
						null);
			}
		}
		if (obj != null
				&& (1 == nViewType || 3 == nViewType)
				&& obj.getClass() == VisitInfo.class) {
			VisitInfo info = (VisitInfo) obj;
			ShopInfo shopInfo = info.getShopInfo();
			// The field is overwritten on each bind, but each view keeps the listener instance set
			// on it here.
			mListener = new ViewOnClickListener(info);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_status);
			if (iv != null) {
				// Uploaded and failed shows the failure icon, uploaded otherwise the finished
				// icon, and not yet uploaded the local icon.
				if (info.getFlowFlag() == VisitInfo.UPLOADED) {
					if (info.getExcuseFlag() == VisitInfo.FAILE) {
						iv.setImageResource(R.drawable.fmcg_visit_faile);
					} else {
						iv.setImageResource(R.drawable.ic_finish);
					}
				} else {
					iv.setImageResource(R.drawable.fmcg_visit_local);
				}
			}
			TextView time = (TextView) convertView.findViewById(R.id.tv_time);
			if (time != null) {
				time.setVisibility(info.getExcuseFlag() == VisitInfo.UNDO ? View.GONE
						: View.VISIBLE);
				String strTime = info.getExecuteTime();
				// Takes characters 11 to 15, e.g. "HH:MM" from a "YYYY-MM-DD HH:MM:SS" string;
				// strings of 16 characters or fewer show blank.
				if (strTime != null && strTime.length() > 16) {
					time.setText(strTime.substring(11, 16));
				} else {
					time.setText("");
				}
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_name);
			if (name != null) {
				name.setText(shopInfo == null ? "" : shopInfo.getShopName());
			}
			TextView address = (TextView) convertView
					.findViewById(R.id.tv_address);
			if (address != null) {
				address.setText(shopInfo == null ? "" : shopInfo
						.getShopAddress());
			}
			View left = convertView.findViewById(R.id.rl_left);
			if (left != null && info.getExcuseFlag() == VisitInfo.UNDO) {
				left.setOnClickListener(mListener);
			}
			final View right = convertView.findViewById(R.id.rl_right);

			final View mView = convertView.findViewById(R.id.rl_item_more);
			if (mView != null) {
				// Collapsed on every bind so a recycled view does not keep another row's open
				// panel.
				mView.setVisibility(View.GONE);
			}

			if (right != null && info.getExcuseFlag() == VisitInfo.UNDO) {
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mView != null) {
							Mofang.onEvent((VisitActivity) mContext,
									"more_1_12_1");
							// The right area toggles the extra panel that holds the visit, fail
							// and delete buttons.
							mView.setVisibility(mView.getVisibility() == View.GONE ? View.VISIBLE
									: View.GONE);
						}
					}
				});
			}
			
			View delete = convertView.findViewById(R.id.ll_delete);
			if(delete != null){
				// Delete only collapses the panel; no record is removed here.
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mView != null) {
							mView.setVisibility(View.GONE);
						}
					}
				});
			}

			View visit = convertView.findViewById(R.id.tv_btn_visit);
			if (visit != null) {
				// The visit and fail buttons share one listener, which dispatches on the view id.
				visit.setOnClickListener(mListener);
			}
			View fiale = convertView.findViewById(R.id.tv_btn_faile);
			if (fiale != null) {
				fiale.setOnClickListener(mListener);
			}
		}
		return convertView;
	}

	class ViewOnClickListener implements View.OnClickListener {
		private VisitInfo mVisitInfo;

		public ViewOnClickListener(VisitInfo info) {
			this.mVisitInfo = info;
		}

		@Override
		public void onClick(View v) {
			// Clicks on done visits are ignored even if a listener is attached.
			if (mVisitInfo == null || mVisitInfo.getExcuseFlag() != VisitInfo.UNDO) {
				return;
			}
			Intent intent = null;
			// Both branches pass plan and customer ids; visit uses request code 1 and failure uses
			// 2, and the results return to the parent activity, not this context.
			switch (v.getId()) {
			case R.id.rl_left:// 拜访
				Mofang.onEvent((VisitActivity)mContext, "visit_1_12_1");
				intent = new Intent(VisitAdapter.this.mContext,
						WorkActivity.class);
				intent.putExtra("param_plan_id",
						mVisitInfo.getPlanId());
				intent.putExtra("param_customer_id",
						mVisitInfo.getCustomerId());
				((Activity) VisitAdapter.this.mContext).getParent()
						.startActivityForResult(intent, 1);

				break;

			case R.id.tv_btn_visit://拜访
				Mofang.onEvent((VisitActivity)mContext, "visit_more_1_12_1");
				intent = new Intent(VisitAdapter.this.mContext,
						WorkActivity.class);
				intent.putExtra("param_plan_id",
						mVisitInfo.getPlanId());
				intent.putExtra("param_customer_id",
						mVisitInfo.getCustomerId());
				((Activity) VisitAdapter.this.mContext).getParent()
						.startActivityForResult(intent, 1);
				break;
			case R.id.tv_btn_faile://丢失
				Mofang.onEvent((VisitActivity)mContext, "lost_1_12_1");
				intent = new Intent(VisitAdapter.this.mContext,
						VisitFailedActivity.class);
				intent.putExtra("param_plan_id",
						mVisitInfo.getPlanId());
				intent.putExtra("param_customer_id",
						mVisitInfo.getCustomerId());
				((Activity) VisitAdapter.this.mContext).getParent()
						.startActivityForResult(intent, 2);
				break;
			default:
				break;
			}
		}
	}
}
