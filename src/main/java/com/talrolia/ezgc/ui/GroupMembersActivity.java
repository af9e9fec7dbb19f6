/*
 * Shows a group's member list and lets the group's creator remove members by long-press, add
 * members through AddGroupMembersActivity, and save the changes. On create, the group is looked up
 * in GroupChatManager's id map and owner status is decided. QueryInfoTask then loads members:
 * ordinary groups send a "query" notice over XMPP, and department groups build members from the
 * current user's department map. Query results arrive through the GROUP_NOTICE broadcast, which
 * reloads members and copies them into tempMembers as the baseline. On back, the owner's edits are
 * diffed against that baseline and sent as a "modify" notice; a later successful non-query
 * broadcast closes the screen.
 */
package com.talrolia.ezgc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.adapter.GroupPersonApdater;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.TimeOutManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.EmployeeSort;
import com.talrolia.ezgc.utils.GroupMemberSort;
import com.talrolia.ezgc.utils.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * @brief 查看群纸面信息及群成员类
 * */
public class GroupMembersActivity extends BaseActivity {

	/**
	 * Request code for AddGroupMembersActivity; onActivityResult acts only on this code.
	 */
	public static final int REQUEST_GET_MEMBERS = 16;

	// 群成员名字的key:"member_name"
	public static final String MEMBER_NAME = "member_name";

	// 群成员电话的key:"member_num"
	public static final String MEMBER_NUM = "member_num";

	// 群成员照片的key:"member_icon"
	public static final String MEMBER_ICON = "member_icon";
	
	// 删除按钮 
	public static final String MEMBER_DELETE = "member_delete";

	// 声明全局变量---------------------------------------------------------------------------------

	private Button mBackBtn; // 返回的按钮

	private Button mAddBtn; // 添加群成员按钮

	private ListView mList; // 存放群成员的列表引用

	private GroupPersonApdater mAapter; // 群成员列表适配器

	/**
	 * Adapter source, rebuilt by setData with one EmployeesInfo (possibly null) per entry of
	 * members, in the same order, so list positions match members.
	 */
	private List<EmployeesInfo> data = new ArrayList<EmployeesInfo>(); // 数据源

	// 删除成员完成后，需要重新计算群成员，从网络上取下来的成员
	private List<GroupMember> members = new ArrayList<GroupMember>();

	// 点击增加群成员按钮后，用于存放填充在增加群成员页面的已经存在的群成员
	private List<GroupMember> oldMembers = new ArrayList<GroupMember>();

	// 从服务器获取的原群成员列表
	private List<GroupMember> tempMembers = new ArrayList<GroupMember>();

	/**
	 * Read from GroupChatManager's id map in initData and read again after a successful query
	 * broadcast; its creator user id decides owner status.
	 */
	private Group group; // 群实体类--包括管理员和群成员列表--从服务端获取

	// 群id
	private long groupId;

	// 群名
	private String groupName;
	
	// 群公告
	private String groupNoice;
	
	// 群描述
	private String groupDesc;

	private Context mContext; // 上下文

	private User mUser; // 用户本身的成员类用于获取用户ID

	private long mUserId; // 用户id

	private String groupJID = null; // 群JID

	/**
	 * Time of the last accepted back click; a click within 2000 ms of it is ignored, so a second
	 * tap 1500 ms later does nothing.
	 */
	private long firstTime; // 获取系统时间

	/**
	 * Taken from the "update" extra; when true, the groupName, groupNoice and groupDesc extras are
	 * compared with the group and written into it on save.
	 */
	private boolean isModify; // 标识符 判断是否是修改群

	/**
	 * The value "TYPE_SYSTEM_GROUP" marks a department group whose members are built locally
	 * rather than queried.
	 */
	private String groupType;

	private GroupChatManager groupChatManager;

	private LoadGroupMembersTask mLoadGroupMembers; // 获取群成员的任务

	private QueryInfoTask mQueryInfoTask; // 查询群信息的任务

	CommonOperationPopMenu mPop; // 弹出菜单类

	/**
	 * Set by getOperationGroup; only when true does the back button run the diff-and-save path.
	 */
	boolean isGroupOwner = false; // 判断是否是群主

	/**
	 * Replaced by each QueryInfoTask with a 40 timeout; cancelled when any GROUP_NOTICE broadcast
	 * arrives or when the task finishes without waiting for one.
	 */
	private TimeOutManager tm;// 超时类

	/**
	 * @brief 点击返回或者添加群成员按钮的监听器
	 * @注释 判断群员的信息有没有改变 如果改变则修改数据
	 * @注释 判断是否为群主
	 * */
	View.OnClickListener clickListener = new View.OnClickListener() {
		// Back runs the owner's save or a plain close; Add opens the member picker with the
		// current members.
		@Override
		public void onClick(View v) {
			if (v == mBackBtn) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					firstTime = System.currentTimeMillis();

					// 判断是否为群主
					if (isGroupOwner) {
						// 标记成员是否改变了
						boolean isMembersChanged = false;

						// 成员数相同时逐个比较成员
						if (tempMembers.size() == members.size()) {
							// With equal sizes, a change exists only if some current member is not
							// in the baseline; contains relies on GroupMember equality. Example:
							// baseline {A,B}, current {A,C}: sizes match, C is missing from the
							// baseline, so the flag is set.
							for (GroupMember groupMember : members) {
								if (!tempMembers.contains(groupMember)) { // 如果旧成员不包含新成员
									isMembersChanged = true;
									break;
								}
							}
						} else { // 成员数不同 必定有变化
							isMembersChanged = true;
						}

						// 定义合并之后的成员列表
						List<GroupMember> AllMembers = new ArrayList<GroupMember>();

						// 计算删除群成员
						// 定义删除群成员列表
						List<GroupMember> kickedMembers = new ArrayList<GroupMember>();
						// Baseline members absent from the current list get opera 0. With baseline
						// {A,B} and current {A,C}, B gets 0, C gets 1 in the next loop, and
						// AllMembers becomes [B, C]; the unchanged A is not sent.
						for (GroupMember groupMember : tempMembers) { // 循环旧的群成员列表
							if (!members.contains(groupMember)) { // 如果新的群成员列表中不包含该成员
								groupMember.setOpera(0); // 标记为删除操作
								kickedMembers.add(groupMember); // 加入删除群成员列表
							}
						}

						AllMembers.addAll(kickedMembers);

						// 计算增加群成员
						List<GroupMember> addedMembers = new ArrayList<GroupMember>(); // 定义增加群成员列表
						for (GroupMember groupMember : members) {
							if (!tempMembers.contains(groupMember)) {
								groupMember.setOpera(1);
								addedMembers.add(groupMember);
							}
						}
						AllMembers.addAll(addedMembers);

						// 计算群的名称和公告
						String tempName, tempNoice, tempDesc;
						// Null name, notice or description on the group is treated as "" so equals
						// can be called on it.
						tempName = group.getDisplayName() == null ? "" : group
								.getDisplayName();
						tempNoice = group.getNotice() == null ? "" : group
								.getNotice();
						tempDesc  = group.getDescription() == null ? "" : group.getDescription();
						
					
						// Leaves without sending when members are unchanged and, for a modify
						// request, name, notice and description all match the group; without
						// isModify only members decide.
						if (!isMembersChanged
								&& (!isModify || tempName.equals(groupName))
								&& (!isModify || tempNoice.equals(groupNoice))
								&& (!isModify || tempDesc.equals(groupDesc))) {
							finish(); // 如果都没有改变则退出当前页面
							return;
						}

						// From here the group carries only the delta entries, each tagged by
						// opera, rather than the full member list.
						group.setMembers(AllMembers); // 重新设置群的成员列表

						// 如果群名或公告发生变化 重新设置群名和公告
						if (isModify) {
							// With online state code 3 the offline toast is shown and the screen
							// closes without sending.
							if (Constants.onLine_states_code == 3) {
								Toast.makeText(mContext,
										R.string.offline_line_per,
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
							group.setDisplayName(groupName);
							group.setNotice(groupNoice);
							group.setDescription(groupDesc);
						}

						// 提交到服务器后台 修改群成员属性
						try {
							// The screen stays open after sending; it closes only when the
							// GROUP_NOTICE receiver gets a successful non-query reply. An
							// XMPPException shows a toast and keeps the screen.
							mEngine.getGroupChatManager()
									.sendNoticeCreateGroupMsg(
											"modify",
											group.getId() + "@" + "grouptalk"
													+ "." + "im.example", // 群服务器地址
											Constants.markId + "@" + "im.example", // 我方服务器地址
											group);
						} catch (XMPPException e) {
							e.printStackTrace();
							showToast(R.string.system_error, mContext);
						}
					} else {
						// Non-owners cannot edit, so back just returns result code 0.
						setResult(0);
						((Activity) mContext).finish();
					}

				}
			} else if (v == mAddBtn) { // 点击添加群成员按钮 跳转到增加群成员页面

				if (Constants.onLine_states_code == 3) {
					Toast.makeText(mContext, R.string.offline_line_per,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Each current member becomes one entry in userIDs: the employee id as a string,
				// or "-1" when the member has no user mark or no employee matches it, so the list
				// length equals the member count.
				oldMembers.clear();
				oldMembers.addAll(members);
				Intent intent = new Intent(mContext,
						AddGroupMembersActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("groupJID", groupJID);
				ArrayList<String> userIDs = new ArrayList<String>();
				for (int i = 0; i < oldMembers.size(); i++) {
					if (oldMembers.get(i).getUserMark() != null) {
						if (mEngine.getEmployeeFromMarkId(oldMembers.get(i)
								.getUserMark()) != null) {
							if (mEngine.getEmployeeFromMarkId(
									oldMembers.get(i).getUserMark()).getId()
									+ "" != null) {
								userIDs.add(mEngine.getEmployeeFromMarkId(
										oldMembers.get(i).getUserMark()).getId()
										+ "");
							} else {
								userIDs.add("-1");
							}
						} else {
							userIDs.add("-1");
						}

					} else {
						userIDs.add("-1");
					}
				}

				// 往添加群成员页面传值 存放已经存在于群中的成员
				intent.putStringArrayListExtra("userIDs", userIDs);
				// The picker's answer comes back in onActivityResult under REQUEST_GET_MEMBERS.
				startActivityForResult(intent, REQUEST_GET_MEMBERS);

			}

		}
	};

	/**
	 * @brief 初始化界面和数据
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first: initData uses mList, mBackBtn and mUserId set there.
		initView();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are registered here and unregistered in onPause, so broadcasts are handled
		// only while the screen is in the foreground.
		registerReceiver(mGroupUpdateReceiver, new IntentFilter(
				"com.talrolia.silktalk.GROUP_NOTICE"));

		registerReceiver(mGroupPresenceReceiver, new IntentFilter(
				"com.talrolia.silktalk.GROUP_PRESENCE"));
		setUI(mContext);

		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.group_members_head);

		Button btn_left = mBackBtn;
		Button btn_right = mAddBtn;
		TextView titleText = (TextView) findViewById(R.id.group_members_title_name);

		// Theme codes 0, 1 and 2 pick matching title bar and button drawables and text colours;
		// any other value keeps the layout's defaults.
		switch (setUIType()) {
		case 0:
			titleRl.setBackgroundResource(R.drawable.top);

			btn_left.setBackgroundResource(R.drawable.fanhui_btn);
			btn_left.setTextColor(getResources().getColor(R.color.white));

			titleText.setTextColor(getResources().getColor(R.color.white));

			btn_right.setBackgroundResource(R.drawable.title_btn);
			btn_right.setTextColor(getResources().getColor(R.color.white));

			break;
		case 1:
			titleRl.setBackgroundResource(R.drawable.top_white);

			btn_left.setBackgroundResource(R.drawable.fanhui_btn_white);
			btn_left.setTextColor(getResources().getColor(R.color.black));

			titleText.setTextColor(getResources().getColor(R.color.black));

			btn_right.setBackgroundResource(R.drawable.title_btn_white);
			btn_right.setTextColor(getResources().getColor(R.color.black));

			break;
		case 2:
			titleRl.setBackgroundResource(R.drawable.top_blue);

			btn_left.setBackgroundResource(R.drawable.fanhui_btn_blue);
			btn_left.setTextColor(getResources().getColor(R.color.white));

			titleText.setTextColor(getResources().getColor(R.color.white));

			btn_right.setBackgroundResource(R.drawable.title_btn_blue);
			btn_right.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGroupUpdateReceiver != null) {
			unregisterReceiver(mGroupUpdateReceiver);
		}
		unregisterReceiver(mGroupPresenceReceiver);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 定义返回ID onActivityResult--每次使用跳转到另外一个activity都会返回的方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Here data is the result Intent, not the list field.
		switch (requestCode) {
		// 当操作是增加群成员操作的时候 data返回的是新的群好友列表
		case REQUEST_GET_MEMBERS:
			if (resultCode == RESULT_OK) { // 成功保存当前群
				TalkEngine engine = TalkEngine.getInstance(mContext);

				// 获得新的群成员列表
				List<String> user_ids = data
						.getStringArrayListExtra("userIDs");
				// 定义一个群成员集合
				List<GroupMember> mGroupMemberList = new ArrayList<GroupMember>();
				// 循环传过来的群成员ID列表
				for (int i = 0; i < user_ids.size(); i++) {
					// 定义一个群成员对象
					GroupMember member = new GroupMember();

					// 解析传过来的用户id
					long userId = Long.parseLong(user_ids.get(i));

					// 通过userid获取当前的用户的基本信息
					EmployeesInfo employee = engine.getEmployeeByUserId(userId);

					// Each returned id is parsed with Long.parseLong, so a non-numeric entry
					// throws; the employee may be null, and the user mark is set only when an
					// employee with a mark is found.
					member.setEmployee(employee);
					member.setGroupId(groupId);
					member.setRole("member");
					// 用户标识符不为空时设置它
					if (employee != null) {
						if (employee.getUserMarkId() != null) {
							member.setUserMark(employee.getUserMarkId());
						}
					}
					// 将成员存放到集合中
					mGroupMemberList.add(member);
				}
				// 清除当前的menber列表
				members.clear();
				// 将新的成员列表重新赋值到当前menbers列表
				members.addAll(mGroupMemberList);
				// The picker's list fully replaces members; the diff against tempMembers happens
				// only on back.
				refreshUI();

			} else if (resultCode == RESULT_CANCELED) { // cancel没有点保存 刷新界面
				refreshUI();
			}
			break;
		}
	}

	/**
	 * @brief 刷新列表
	 */
	private void refreshUI() {

		// 根据级别重写当前群成员排列方式
		Collections.sort(members, new GroupMemberSort(group));

		// 设置当前数据类型
		setData();

		// Sorting members before setData rebuilds data keeps both lists in the same order.
		mAapter.notifyDataSetChanged();
	}

	/**
	 * @brief 启动查询群信息的任务
	 */
	private void queryInfoTask() {
		// 判断当前获取群成员是否正在进行中
		if (isRunning(mQueryInfoTask)) {
			// A task still running is not restarted; the offline toast shows only when there is no
			// network or the online state code is 3.
			if (!HttpUtil.isNetWorkConnected(mContext)
					|| Constants.onLine_states_code == 3) {
				showToast(R.string.offline_line_get_members, mContext);
			}

			return;
		}

		mQueryInfoTask = new QueryInfoTask();
		mQueryInfoTask.execute();
	}

	/**
	 * 判断是否为群主
	 * */
	private void getOperationGroup() {

		// The user is owner when their id equals the group's creator id; the owner gets the Save
		// label and a visible Add button.
		if (mUserId != group.getCreatorUserId()) { // 如果不是群主
			mBackBtn.setText(R.string.group_member_return);
			mAddBtn.setVisibility(View.GONE);
			isGroupOwner = false;
		} else { // 是群主 根据用户标识符和组成员的创建者标识符判断
			mBackBtn.setText(R.string.group_member_save);
			mAddBtn.setVisibility(View.VISIBLE);
			isGroupOwner = true;
		}

	}

	// 设置群成员列表数据源
	private void setData() {
		// For an empty members list, data is left empty and the adapter is not given data again.
		data.clear(); // 先将原来的数据清除
		if (members != null && members.size() > 0) {
			for (GroupMember groupMember : members) { // 循环输出
				// The employee is looked up by user mark each time and stored back on the member,
				// so members and data refer to the same EmployeesInfo.
				EmployeesInfo info = mEngine.getEmployeeFromMarkId(groupMember
						.getUserMark());
				if (info == null) {
					Log.v("tag", "markId:" + groupMember.getUserMark());
				}
				groupMember.setEmployee(info); // 根据标识符获取员工的信息

				data.add(groupMember.getEmployee()); // 存放到这个数据源中去
				Log.v("tag", "成员人数:" + data.size());
				mAapter.setData(data); // 设置适配器数据源
			}
		}
	}

	/**
	 * @brief 初始化控件
	 */
	private void initView() {

		mContext = GroupMembersActivity.this;
		setContentView(R.layout.group_members);

		groupChatManager = GroupChatManager.getInstance(this);

		mBackBtn = (Button) findViewById(R.id.group_members_back);
		mAddBtn = (Button) findViewById(R.id.group_members_add);

		mList = (ListView) findViewById(R.id.group_members_list);

		// The user's id is compared with the group's creator id for owner checks.
		mUser = TalkEngine.getInstance(mContext).getUser();
		mUserId = mUser.getUserId();
	}

	/**
	 * @brief 初始化数据
	 * @Attention 设置数据源 设置监听器
	 */
	private void initData() {
		data.clear();
		tm = new TimeOutManager(mContext);

		mAapter = new GroupPersonApdater(this); // 群成员列表适配器

		mAapter.setData(data);

		mList.setAdapter(mAapter); // 上面定义的数据源

		// 接收上一个activity的数据
		Intent intent = getIntent();
		// Extra key is "groupID"; the group must exist in the id map because getType is called on
		// it directly.
		groupId = intent.getLongExtra("groupID", 0);

		groupChatManager = GroupChatManager.getInstance(mContext);

		group = groupChatManager.getIdGroupMap().get(groupId); // 通过ID获取唯一的group

		groupType = this.group.getType();

		getOperationGroup(); // 判断是否为群主

		queryInfoTask(); // 获取群的信息

		isModify = intent.getBooleanExtra("update", false);

		if (isModify) { // 群名修改接收本身的名称
			groupName = intent.getStringExtra("groupName");
			// The notice arrives under the key "groupNocice".
			groupNoice = intent.getStringExtra("groupNocice");	
			groupDesc = intent.getStringExtra("groupDesc");
		}

		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Only the owner sees a row's delete button; the creator's own row stays hidden when
			// its employee is known, while rows with no matching employee can be deleted.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) { // 长按事件 返回一个真值
				// 定义删除成员按钮
				final Button mDeleteBtn = (Button) view
						.findViewById(R.id.group_members_list_item_delete);

				if (mUserId == group.getCreatorUserId()) { // 如果是当前用户是群主
					// 获取到的成员列表上面点击的位置
					GroupMember member = members.get(position);
					EmployeesInfo emp = member.getEmployee();

					if (emp != null) {
						if (emp.getId() != group.getCreatorUserId()) { // 群主本人不能被删除
							mDeleteBtn.setVisibility(View.VISIBLE);
						}
					} else {
						mDeleteBtn.setVisibility(View.VISIBLE);
					}
				}

				// 删除按钮的监听器
				mDeleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The same position is removed from data and members to keep them aligned;
						// nothing is sent to the server until back computes the diff.
						data.remove(position); // 将该成员从集合中删除
						members.remove(position); // 从成员集合中删除

						mAapter.setData(data);
						mAapter.notifyDataSetChanged();
						mDeleteBtn.setVisibility(View.GONE);
					}
				});

				return true;
			}
		});

		// 给页面按钮添加监听器
		mBackBtn.setOnClickListener(clickListener); // 返回提交事件监听器
		mAddBtn.setOnClickListener(clickListener); // 增加群成员事件监听器

	}

	// 广播接收对象
	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress dialog and timer are cleared for every broadcast before its type is
			// checked.
			closeProgressDialog();
			tm.cancelTimer();
			String type = intent.getStringExtra("type"); // 获取当前状态的类型
			// 判断获取状态是否成功
			boolean isSucess = intent.getBooleanExtra("sucess", false);
			String timeOut = intent.getStringExtra("timeout");
			/**
			 * @brief 超时判断
			 * */
			if (timeOut != null && timeOut.equals("timeout")) {
				showToast(R.string.timeout_group, mContext);
				return;
			}

			// 未超时则判断返回信息
			if ("query".equals(type)) { // 如果请求为获取状态
				if (!isSucess) { // 不成功
					showToast(R.string.get_group_members_fail, mContext);
				}

				// 成功
				else {
					// members now refers to the group's own list object, while oldMembers and
					// tempMembers get copies of its entries; tempMembers is the baseline the back
					// button compares against.
					group = groupChatManager.getIdGroupMap().get(groupId);
					members = group.getMembers();
					oldMembers.clear();
					oldMembers.addAll(members);
					tempMembers.clear();
					tempMembers.addAll(members);
					refreshUI();
				}
			}

			// 如果不是查询操作并且成功则关闭页面
			else if (!"query".equals(type)) {
				// Any successful broadcast whose type is not "query" closes the screen.
				if (isSucess) {
					finish();
				}
			}

			// 如果返回的是踢人数值
			else if ("kick".equals(type)) {
				if (groupJID
						.equals(group.getGroupJID())) { // 判断获取的服务器群id和当前要接收的群id是否相同
					String msg = getResources().getString(
							R.string.self_kicked_msg)
							+ group.getDisplayName();

					// 使用alter构造器构造alter弹出窗口
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.alter_title)
							.setMessage(msg)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton(R.string.ok_btn, // 确认按钮
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											GroupMembersActivity.this.setResult(RESULT_CANCELED);
											((Activity) mContext).finish();
										}
									}).show();

				}
			}
		}
	};

	// 获取群组列表的线程
	private class LoadGroupMembersTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading_group_members, mContext,
					mLoadGroupMembers, false);

		}

		@Override
		protected Void doInBackground(Void... params) {
			// tempMembers is replaced with the engine's result; when that is null or empty,
			// members and oldMembers are left as they were.
			tempMembers = mEngine.getGroupMembers(groupId);

			if (tempMembers == null || tempMembers.isEmpty()) {
				return null;
			}
			oldMembers.clear();
			oldMembers.addAll(tempMembers);
			members.clear();
			members.addAll(tempMembers);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the list refresh sees the copied
			// members.
			closeProgressDialog();
			refreshUI();
		}

	}

	// 查询群信息的任务
	class QueryInfoTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * Records a failed department lookup or an XMPP error for onPostExecute, since the
		 * returned Boolean is not used.
		 */
		boolean failed = false;

		/**
		 * Filled in the background and only added to members in onPostExecute on the UI thread.
		 */
		List<GroupMember> deptMembers = new ArrayList<GroupMember>();

		@Override
		protected void onPreExecute() {
			showProgressDialog(R.string.loading_group_members, mContext, this,
					true);
			tm = new TimeOutManager(mContext);
			tm.setTimeOut(40);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// Ordinary groups send a "query" notice and wait for the GROUP_NOTICE broadcast.
				// Department groups take the current user's department map entry for the group id,
				// sort it with EmployeeSort, and turn each employee into a member with only a user
				// mark; a missing entry sets failed.
				if (!"TYPE_SYSTEM_GROUP".equals(groupType)) { // 如果不是部门群
					mEngine.getGroupChatManager().sendNoticeCreateGroupMsg(
							"query",
							group.getId() + "@" + "grouptalk" + "."
									+ "im.example", // 群服务器地址
							Constants.markId + "@" + "im.example", // 我方服务器地址
							group);
				} else { // 如果是部门群
					List<EmployeesInfo> employeesInfos = mEngine
							.getCurrentUserDepartmentMap().get(group.getId());
					if (employeesInfos == null) {
						failed = true;
						return null;
					}

					Collections.sort(employeesInfos, new EmployeeSort());

					for (int i = 0; i < employeesInfos.size(); i++) {
						GroupMember m = new GroupMember();
						m.setUserMark(employeesInfos.get(i).getUserMarkId());
						deptMembers.add(m);
					}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// For ordinary groups deptMembers is empty, so this adds nothing.
			members.addAll(deptMembers);
			if (!HttpUtil.isNetWorkConnected(mContext)
					|| Constants.onLine_states_code == 3) {
				closeProgressDialog();
				showToast(R.string.offline_line_get_members, mContext);
				tm.cancelTimer();
			} else {
				if (failed) {
					closeProgressDialog();
					showToast(R.string.system_error, mContext);
					tm.cancelTimer();
				} else {
					// Only department groups close the dialog and refresh here; ordinary groups
					// keep the dialog until the broadcast arrives or the timer runs out.
					if ("TYPE_SYSTEM_GROUP".equals(groupType)) {
						closeProgressDialog();
						tm.cancelTimer();
						refreshUI();
					}
				}
			}
		}

	}

	// 群好友信息（是否在线）
	BroadcastReceiver mGroupPresenceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are not read; any presence broadcast re-sorts and rebuilds the
			// whole list.
			refreshUI();
		}
	};
}
