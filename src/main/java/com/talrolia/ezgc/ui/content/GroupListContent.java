/*
 * Lists the user's chat groups and opens chat, history, info, delete or leave actions from a
 * long-press popup. refreshUI reloads the groups from the group chat manager, reorders them with
 * reConstructGroupData, binds them to groupListAdapter and copies them into mSearchData for
 * getAllListGroup. notifyDataSetChanged swaps in the search adapter with a filtered list. Delete
 * and leave both go through showGroupPrompt, which sends a group notice and marks a pending
 * destroy. The group-notice receiver then refreshes the list, informs the UpdateGroupDataListener
 * and toasts the outcome, so setListener must come before registerReceiver, and each
 * registerReceiver needs a matching unregisterReceiver.
 */
package com.talrolia.ezgc.ui.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.GroupListAdapter;
import com.talrolia.ezgc.adapter.SearchGroupListAdapter;
import com.talrolia.ezgc.listener.UpdateGroupDataListener;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.ui.AddGroupActivity;
import com.talrolia.ezgc.ui.ChatActivity;
import com.talrolia.ezgc.ui.CommonOperationPopMenu;
import com.talrolia.ezgc.ui.GroupMembersActivity;
import com.talrolia.ezgc.ui.RecordActivity;
import com.talrolia.ezgc.ui.ScrollActivity;
import com.talrolia.ezgc.ui.layout.ScrollContent;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.GroupListSort;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.OperationPopMenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class GroupListContent extends ScrollContent {

	public static final String TAG = "GroupListContent";
	public static final int GROUP_CHAT_REQUEST = 2;
	private LinearLayout mAddGroupTittle;
	private ListView mGroupList;
	protected Context mContext;
	private TalkEngine engine;
	/**
	 * Worked out again on every long press; it decides whether the menu offers delete or leave.
	 */
	boolean isGroupOwner = false;
	/**
	 * Set only after a destroy notice is sent without an exception. The receiver uses it to tell
	 * the user's own deletion apart from a group deleted by someone else, and clears it on the
	 * first catalogs 1 "info" notice.
	 */
	private boolean isDestroyPending = false;

	private int posi;

	/**
	 * Tap handlers index this list by position, so it must always be the list the current adapter
	 * shows. refreshUI and notifyDataSetChanged both reassign it.
	 */
	private List<Group> groupData;
	private Long curGroupId;
	/**
	 * A copy of the full reordered list, refilled by each refreshUI and returned by
	 * getAllListGroup.
	 */
	private List<Group> mSearchData;

	private SearchGroupListAdapter mSerachGroupAdapter;
	private UpdateGroupDataListener mUpdateGroupDataListener;
	private int curSelectIndex;

	/**
	 * The receiver calls this listener without a null check, so it has to be set before any group
	 * notice can arrive.
	 */
	public void setListener(ScrollActivity context) {
		mUpdateGroupDataListener = context;

	}

	public GroupListContent(Activity activity, int resourceID, Context context) {
		super(activity, resourceID);
		// mContext is assigned before initView and initData because initData builds the engine and
		// the adapters from it.
		this.mContext = context;
		initView();
		initData();

	}

	private void initView() {
		mGroupList = (ListView) findViewById(R.id.group_list);
		mAddGroupTittle = (LinearLayout) findViewById(R.id.group_add_rl);
		mAddGroupTittle.setOnClickListener(addGroup);

	}

	private GroupListAdapter groupListAdapter;

	private void initData() {
		engine = TalkEngine.getInstance(mContext);
		mSearchData = new ArrayList<Group>();
		mSerachGroupAdapter = new SearchGroupListAdapter(mContext);
		groupListAdapter = new GroupListAdapter(mContext);
		mGroupList.setAdapter(groupListAdapter);
		// The groups loaded here are not reordered, and the adapter receives no data until
		// refreshUI runs.
		groupData = getGroups();
		mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// A tap on a group of type "0" or "1" does nothing; any other type opens the chat
				// screen keyed by the group's JID.
				if(groupData.get(pos).getType().equals("0") || groupData.get(pos).getType().equals("1")){
				}else{
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("chatType", 34);
					intent.putExtra("chatGroup", groupData.get(pos)
							.getGroupJID());
					startActivityForResult(intent, GROUP_CHAT_REQUEST);
				}
			}
		});

		mGroupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Mofang.onEvent((ScrollActivity) mContext,
						"long_press(1-1-2)");
				// The position is stored before the group is read, and the menu handlers below
				// capture that group.
				posi = position;
				setCurSelectIndex(posi);
				final Group group = groupData.get(getCurSelectIndex());
				boolean isSysGroup = group.isSystemGroup();// 判断是否是系统群
				isGroupOwner = false;
				// Ownership means the user's mark id equals the group owner; it picks delete over
				// leave.
				if (engine.getUser().getUserMarkId().equals(group.getOwner())) {
					isGroupOwner = true;
				}

				// Each listener here must line up with an icon in iconList at the same index:
				// chat, history, info, then delete or leave. System groups get only the first
				// three.
				List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();
				View.OnClickListener chatLis = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPop != null && mPop.isShowing()) {
							mPop.dismiss();
						}
						curGroupId = group.getId();
						Mofang.onEvent((ScrollActivity) mContext,
								"LP-chat(1-1-2)");
						Intent intent = new Intent(mContext,
								ChatActivity.class);
						intent.putExtra("chatType", 34);
						// Unlike a plain tap, which passes the group JID, the menu's chat entry
						// passes the numeric group id as a string.
						intent.putExtra("chatGroup", ""
								+ String.valueOf(curGroupId));
						startActivityForResult(intent, GROUP_CHAT_REQUEST);
					}
				};
				listeners.add(chatLis);

				View.OnClickListener chatrecordLis = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "chatrecordLis");
						Mofang.onEvent((ScrollActivity) mContext,
								"LP-history(1-1-2)");
						if (mPop != null && mPop.isShowing()) {
							mPop.dismiss();
						}
						curGroupId = group.getId();
						Intent intent = new Intent(mContext,
								RecordActivity.class);
						intent.putExtra("chatType", 34);
						intent.putExtra("chatGroup", curGroupId.toString());
						startActivity(intent);
					}
				};
				listeners.add(chatrecordLis);

				View.OnClickListener memberoptionLis = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "memberoptionLis");
						Mofang.onEvent((ScrollActivity) mContext,
								"LP-menbers(1-1-2)");
						if (mPop != null && mPop.isShowing()) {
							mPop.dismiss();
						}
						Intent intent = new Intent(mContext,
								GroupMembersActivity.class);
						intent.putExtra("groupID", group.getId());
						intent.putExtra("groupJID", group.getGroupJID());
						activity.startActivityForResult(intent, 48);
					}
				};

				View.OnClickListener groupInfoLis = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Mofang.onEvent((ScrollActivity) mContext,
								"LP-info(1-1-2)");
						if (mPop != null && mPop.isShowing()) {
							mPop.dismiss();
						}
						curGroupId = group.getId();
						Intent intent = new Intent(mContext,
								AddGroupActivity.class);
						intent.putExtra("group_GID", curGroupId);
						startActivity(intent);
					}
				};
				listeners.add(groupInfoLis);

				if (!isSysGroup) {
					if (isGroupOwner) {
						View.OnClickListener groupDeleteLis = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPop != null && mPop.isShowing()) {
									mPop.dismiss();
								}
								curGroupId = group.getId();
								// Delete is refused with an offline toast when the online state
								// code is 3 or there is no network; otherwise the user confirms
								// first.
								if (Constants.onLine_states_code == 3
										|| !(HttpUtil
												.isNetWorkConnected(mContext))) {
									Toast.makeText(mContext,
											R.string.toast_offline,
											Toast.LENGTH_SHORT).show();
								} else {
									showGroupPrompt(context
											.getString(R.string.sure_delete_group),
											curGroupId,
											"destroy",
											group);
								}
							}
						};
						listeners.add(groupDeleteLis);
					} else {
						View.OnClickListener groupLeaveLis = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mPop != null && mPop.isShowing()) {
									mPop.dismiss();
								}
								if (Constants.onLine_states_code == 3
										|| !(HttpUtil
												.isNetWorkConnected(mContext))) {
									Toast.makeText(mContext,
											R.string.toast_offline,
											Toast.LENGTH_SHORT).show();
								} else {
									// Leave sets curGroupId only when online, while delete sets it
									// before the check.
									curGroupId = group.getId();
									showGroupPrompt(context
											.getString(R.string.sure_quit_group),
											curGroupId,
											"leave", group);
								}
							}
						};
						listeners.add(groupLeaveLis);
					}
				}

				// Icon order has to match the listener order built above, or a tap would run the
				// wrong action.
				List<Integer> iconList = new ArrayList<Integer>();
				iconList.add(new Integer(R.drawable.group_longclick_chat));
				iconList.add(new Integer(R.drawable.group_longclick_chatrecord));
				iconList.add(new Integer(R.drawable.group_setting));
				if (!isSysGroup) {
					if (isGroupOwner) {
						iconList.add(new Integer(R.drawable.group_longclick_delete));
					} else {
						iconList.add(new Integer(R.drawable.group_longclick_leave));
					}
				}

				View parentView = view.findViewById(R.id.group_name);
				View contentView = OperationPopMenuUtil.getView(mContext,
						iconList, listeners, 1);
				// 使用自定义控件
				mPop = new CommonOperationPopMenu(contentView, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// The popup sits under the group name view, offset by the pop_x and pop_y
				// dimensions. It is focusable but does not react to outside touches.
				mPop.setFocusable(true);
				mPop.setOutsideTouchable(false);

				mPop.showAsDropDown(
						parentView,
						(int) context.getResources().getDimension(R.dimen.pop_x),
						(int) context.getResources().getDimension(R.dimen.pop_y));
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}

		});
	}

	public List<Group> getAllListGroup() {
		// When CommonUtil.isEmpty reports the list empty, a new list takes its place, so callers
		// always get a list object back.
		if (CommonUtil.isEmpty(mSearchData)) {
			mSearchData = new ArrayList<Group>();
		}
		return mSearchData;
	}

	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {

		// The list is refreshed and the listener told before any toast. Example: with type "info"
		// and catalogs 1, a pending destroy gives the success or failure toast; without one, the
		// "group was deleted" text is formatted with groupName. Catalogs 4 gives the kicked-out
		// text, "leave" shows the leave message, and "modify" only refreshes.
		public void onReceive(Context context, Intent intent) {
			refreshUI();
			mUpdateGroupDataListener.updateGroupData();
			boolean isSucess = intent.getBooleanExtra("sucess", false);
			byte catalogs = intent.getByteExtra("catalogs", (byte) 0);
			String type = intent.getStringExtra("type");
			String groupName = intent.getStringExtra("groupName");
			if ("info".equals(type)) {
				if (catalogs == 1) {
					if (isDestroyPending) {
						isDestroyPending = false;
						if (isSucess) {
							Toast.makeText(mContext,
									R.string.delete_group_sucess,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									R.string.delete_group_failed,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						String text = mContext.getResources().getString(
								R.string.group_was_deleted);
						String temp_str = String.format(text, groupName);
						Toast.makeText(mContext, temp_str, Toast.LENGTH_SHORT)
								.show();
					}
				} else if (catalogs == 4) {
					String text = mContext.getResources().getString(
							R.string.group_was_kickout);
					String temp_str = String.format(text, groupName);
					Toast.makeText(mContext, temp_str, Toast.LENGTH_SHORT)
							.show();
				}
			} else if ("leave".equals(type)) {
				String text = mContext.getResources().getString(
						R.string.leave_groupchat_msg);
				if (isSucess) {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			} else if ("modify".equals(type)) {
			}
		}
	};

	/**
	 * Builds the group address from the id plus the grouptalk subdomain, and the user's address
	 * from Constants.markId. It sends the type ("destroy" or "leave") after the user presses OK.
	 */
	private void showGroupPrompt(String content, long id, final String type,
			final Group group) {
		new AlertDialog.Builder(mContext)
				.setMessage(content)
				.setPositiveButton(context.getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {

									engine.getGroupChatManager()
											.sendNoticeCreateGroupMsg(
													type,
													new StringBuilder()
															.append(id)
															.append("@")
															.append("grouptalk")
															.append(".")
															.append("im.example")
															.toString(),
													new StringBuilder()
															.append(Constants.markId)
															.append("@")
															.append("im.example")
															.toString(), group);
									// The dialog click and the receiver both run on the main
									// thread, so the flag is set before the resulting broadcast
									// can be handled.
									isDestroyPending = "destroy".equals(type);

								} catch (XMPPException e) {
									e.printStackTrace();
									// The failure toast depends on the action: delete-failed for a
									// destroy, the offline text for a leave.
									Toast.makeText(mContext,
											"destroy".equals(type) ? R.string.delete_group_failed
													: R.string.toast_offline,
											Toast.LENGTH_SHORT).show();
								}
							}

						})
				.setNeutralButton(context.getString(R.string.cancel_btn), null)
				.show();
	}

	public void notifyDataSetChanged(List<Group> list) {
		// A null list is ignored. Otherwise groupData points at the filtered list so tap positions
		// match the search adapter, until refreshUI switches back.
		if (list != null) {
			groupData = list;
			mGroupList.setAdapter(mSerachGroupAdapter);
			mSerachGroupAdapter.setData(list);
			mSerachGroupAdapter.notifyDataSetChanged();
		}
	}

	public void registerReceiver() {
		IntentFilter groupFilter = new IntentFilter();
		groupFilter.addAction("com.talrolia.silktalk.GROUP_NOTICE");
		mContext.registerReceiver(mGroupUpdateReceiver, groupFilter);// 接受群组的通知广播
	}

	public void unregisterReceiver() {
		// Must follow a registerReceiver call, because Android throws IllegalArgumentException for
		// a receiver that is not registered.
		mContext.unregisterReceiver(mGroupUpdateReceiver);
	}

	View.OnClickListener addGroup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Constants.onLine_states_code == 3) {// 离线时不让进 （3代表离线）
				Toast.makeText(mContext, R.string.toast_offline,
						Toast.LENGTH_SHORT).show();
			} else {
				Mofang.onEvent((ScrollActivity) mContext, "add_group(1-1-2)");
				Intent intent = new Intent(mContext, AddGroupActivity.class);
				intent.putExtra("edit_group_flag", true);
				startActivityForResult(intent, 16);
			}
		}
	};

	public void refreshUI() {
		Log.v("tag", "refreshUI:");
		groupData = getGroups();
		reConstructGroupData();
		// The adapter is set again because notifyDataSetChanged may have swapped in the search
		// adapter. mSearchData is filled only after the reorder, so it matches what is shown.
		mGroupList.setAdapter(groupListAdapter);
		groupListAdapter.setData(groupData);
		groupListAdapter.notifyDataSetChanged();
		mSearchData.clear();
		mSearchData.addAll(groupData);
	}

	/**
	 * 重新构建群组数据
	 * 
	 */
	private void reConstructGroupData() {
		// Groups the user created come first, in their loaded order. Others get sort 1 if they are
		// system groups and 0 if not, then are ordered by GroupListSort. For example, [A mine, B
		// system, C other] becomes [A] followed by B and C in GroupListSort order. Any null group,
		// null type or missing user makes the method return with groupData unchanged.
		List<Group> tempGroups = new ArrayList<Group>();
		List<Group> tempGroupsOther = new ArrayList<Group>();
		for (int i = 0; i < groupData.size(); i++) {
			if (groupData.get(i) == null || groupData.get(i).getType() == null
					|| engine.getUser() == null) {
				return;
			}
			if (engine.getUser().getUserId() == groupData.get(i)
					.getCreatorUserId()) {
				tempGroups.add(groupData.get(i));
			} else {
				if ("TYPE_SYSTEM_GROUP".equals(groupData.get(i).getType())) {
					groupData.get(i).setSort(1);
				} else {
					groupData.get(i).setSort(0);
				}
				tempGroupsOther.add(groupData.get(i));
				Collections.sort(tempGroupsOther, new GroupListSort());
			}
		}
		// The list is cleared and refilled in place, so anything holding this list object sees the
		// new order.
		groupData.clear();

		groupData.addAll(tempGroups);
		groupData.addAll(tempGroupsOther);
	}

	private List<Group> getGroups() {
		return engine.getGroupChatManager().getGroupList();
	}

	private int getCurSelectIndex() {
		return curSelectIndex;
	}

	private void setCurSelectIndex(int curSelectIndex) {
		this.curSelectIndex = curSelectIndex;
	}
}
