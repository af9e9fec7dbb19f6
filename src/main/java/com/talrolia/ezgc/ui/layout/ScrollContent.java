/*
 * Base for tab contents in a sliding screen: the constructor inflates the given layout once into
 * view, and subclasses find children through findViewById and forward navigation calls to the
 * owning activity. It also drives a per-employee popup. showEmployeePop records the tapped
 * employee, builds icon and listener lists in matching order and shows the menu under the name
 * label. Each listener dismisses the popup and then acts on that recorded employee. Call helpers
 * dial either an extension with a fixed prefix or a number as given.
 */
package com.talrolia.ezgc.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.ui.BaseActivity;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.ColleagueInfoDetailActivity;
import com.talrolia.ezgc.ui.CommonOperationPopMenu;
import com.talrolia.ezgc.ui.ScrollActivity;
import com.talrolia.ezgc.ui.view.CommonChildItemView;
import com.talrolia.ezgc.utils.CallLogUtil;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.OperationPopMenuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟联系人内容（用于滑动界面每个tab的标签） 提供了内容初始化，view切换的方法开放
 * 
 *
 */
public abstract class ScrollContent {
	/** 创建Conent的上下文，通常用于创建layout */
	protected Context context;
	/** 每一个Content对应一个view，用于layout的切换 */
	protected View view;
	protected Activity activity;
	protected Resources mRes;

	public PopupWindow mPop;
	/**
	 * Employee of the last tapped row. showEmployeePop sets it and every popup listener reads it
	 * when clicked, so it must be set before any listener runs.
	 */
	private EmployeesInfo e;
	/** 布局资源的ID，初始化Content */
	protected int resourceID;
	// 加载界面
	protected LayoutInflater inflater;

	public ScrollContent(Activity activity, int resourceId) {
		this.activity = activity;
		this.context = activity;
		this.resourceID = resourceId;

		inflater = LayoutInflater.from(context);
		this.view = inflater.inflate(resourceID, null);
		mRes = context.getResources();
	}

	protected View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * 获取该内容对应的view用于切换显示
	 * 
	 * @return
	 */
	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void overridePendingTransition(int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
		activity.sendOrderedBroadcast(intent, receiverPermission);
	}

	/*
	 * 点击头像显示 即时通讯：短信,通话,邮件,资料
	 */
	protected void showEmployeePop(Context context, View view) {
		// The tapped view must be a CommonChildItemView, or the cast throws.
		e = ((CommonChildItemView) view).getEmloyeesInfo();
		List<View.OnClickListener> listeners = registerEmployeePopListeners();
		List<Integer> imgs = loadEmployeePopImg();
		// Icons and listeners are paired by index: chat, SMS, call, email, info.
		View popMenuView = OperationPopMenuUtil.getView(context, imgs,
				listeners, 1);

		// The popup is created on the first call only and reused afterwards.
		if (mPop == null) {
			mPop = new CommonOperationPopMenu(popMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mPop.setFocusable(true);
		mPop.showAsDropDown(view.findViewById(R.id.child_name),
				(int) context.getResources().getDimension(R.dimen.pop_x),
				(int) context.getResources().getDimension(R.dimen.pop_y));
	}

	/*
	 * 即时通讯：短信,通话,邮件,资料
	 */
	protected List<View.OnClickListener> registerEmployeePopListeners() {
		// Order must match loadEmployeePopImg so that each icon gets its own action.
		List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
		listeners.add(new ChatListener());
		listeners.add(new MessageListener());
		listeners.add(new CallListener());
		listeners.add(new EmailListener());
		listeners.add(new PersonListener());
		return listeners;
	}

	/*
	 * 即时通讯：短信,通话,邮件,资料
	 */
	protected List<Integer> loadEmployeePopImg() {
		List<Integer> iconList = new ArrayList<Integer>();
		iconList.add(new Integer(com.talrolia.ezgc.R.drawable.long_click_chat_icon));
		iconList.add(new Integer(com.talrolia.ezgc.R.drawable.long_click_sms_icon));
		iconList.add(new Integer(com.talrolia.ezgc.R.drawable.long_click_call_icon));
		iconList.add(new Integer(com.talrolia.ezgc.R.drawable.long_click_email_icon));
		iconList.add(new Integer(
				com.talrolia.ezgc.R.drawable.long_click_person_info_icon));
		return iconList;
	}

	public void callAdd95(Context context, String ext) {
		// Dialing oneself is refused with a toast when ext matches the stored user name or the
		// numeric user id as text. The context must be a BaseActivity for that cast.
		if (ext.equals(Constants.USER_NAME_VALUE)
				|| ext.equals(Constants.userId + "")) {
			((BaseActivity) context).showToast(R.string.call_yourself, context);
		} else {
			Intent add95In = new Intent();
			add95In.setAction(Intent.ACTION_CALL);
			// The extension is appended to the prefix; for example, ext 8001 gives tel:9516518001.
			add95In.setData(Uri.parse("tel:951651" + ext));
			startActivity(add95In);
		}
	}

	public void callClientOffLine(Context mContext, byte type,
			String iPhoneTephoneNum, String num) {

		String phoneNum = iPhoneTephoneNum;
		// 类型1和2通过951651前缀拨出
		switch (type) {
		case 1:
		case 2:
			phoneNum = "951651" + iPhoneTephoneNum;
			break;
		default:
		}

		Intent offLineIn = new Intent();
		offLineIn.setAction(Intent.ACTION_CALL);
		offLineIn.setData(Uri.parse("tel:" + phoneNum));
		startActivity(offLineIn);
		// The log entry records num and type, not the dialed string.
		CallLogUtil.addCallLog2Db(mContext, num, type);
	}

	/**
	 * Dials ext as given, with no prefix and no call-log entry.
	 */
	public void callClientOffLine(String ext) {
		Intent offLineIn = new Intent();
		offLineIn.setAction(Intent.ACTION_CALL);
		offLineIn.setData(Uri.parse("tel:" + ext));
		startActivity(offLineIn);
	}

	class ChatListener extends EmployeeIconListener {
		void employeeIconClick() {
			// Each listener casts context to ScrollActivity, so these menus work only inside that
			// activity.
			Mofang.onEvent(((ScrollActivity) context), "Lp-chat(1-1-1)");
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("chatType", 33);
			intent.putExtra("chatPerson", e.getUserMarkId());
			startActivity(intent);
		}
	}

	class MessageListener extends EmployeeIconListener {
		void employeeIconClick() {
			Mofang.onEvent(((ScrollActivity) context), "LP-sms(1-1-1)");
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("chatType", 33);
			// Same as chat, but with chatMode 1 passed as a byte.
			intent.putExtra("chatMode", (byte) 1);
			intent.putExtra("chatPerson", e.getUserMarkId());
			startActivity(intent);
		}
	}

	class CallListener extends EmployeeIconListener {
		void employeeIconClick() {
			Mofang.onEvent(((ScrollActivity) context), "LP-call(1-1-1)");
			// Without a network the call goes out through the prefixed dial path; with one, the
			// activity's own call method handles the extension.
			if (!HttpUtil.isNetWorkConnected(((ScrollActivity) context))) {
				callAdd95(((ScrollActivity) context), e.getExtNumber());
			} else {
				((ScrollActivity) context).call(e.getExtNumber());
			}
		}
	}

	class EmailListener extends EmployeeIconListener {
		void employeeIconClick() {
			Mofang.onEvent(((ScrollActivity) context), "LP-email(1-1-1)");
			// Null and empty addresses both show the no-email toast.
			if (e.getEmail() == null || e.getEmail().length() < 1) { // 如果当前用户没有邮箱
				Toast.makeText(context, R.string.null_email, 3)
						.show();
			} else { // 发送邮件
				CommonUtil.sendMailByIntent(context, e.getEmail());
			}
		}
	}

	class PersonListener extends EmployeeIconListener {
		void employeeIconClick() {
			Mofang.onEvent(((ScrollActivity) context), "LP-info(1-1-1)");
			Intent userIntent = new Intent(context,
					ColleagueInfoDetailActivity.class);

			userIntent.putExtra("user_info_ext", e.getExtNumber());
			// Opens the detail screen for this extension with editing turned off.
			userIntent.putExtra("edit_user_info_flag", false);
			startActivity(userIntent);
		}
	}

	abstract class EmployeeIconListener implements View.OnClickListener {

		public void onClick(View v) {
			// The popup is dismissed first and the subclass action runs after; a null popup is
			// skipped.
			if (ScrollContent.this.mPop != null) {
				ScrollContent.this.mPop.dismiss();
			}
			employeeIconClick();
		}

		abstract void employeeIconClick();

	}

}
