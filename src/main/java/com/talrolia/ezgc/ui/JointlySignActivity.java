/*
 * Loads the next approval step for the pending business item in the background, shows each step
 * node as its own ExpandableListView backed by a RegistryAuthorityAdapter, and submits the chosen
 * nodes and approvers in a second background task. The group and child click listeners change the
 * isCheck flags on the nodes in mStepApply in place. Their rules depend on the step type (1 to 4)
 * and each node's conType. processAudit then sums those flags into a bit mask, checks it against
 * the step type's rule, and hands the filtered node list to AuditDoingTask. The nodeViews and
 * adapters lists share an index with each view's tag, and mClickPosition and mChildPosition carry
 * the last click over to the colleague-picker result handled in refreshUI.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.adapter.RegistryAuthorityAdapter;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.utils.ExpndableListViewUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JointlySignActivity extends BaseActivity {

	/*
	 * 待办业务
	 */
	private PendingBiz mPendingBiz;
	/*
	 * 审批相关
	 */
	private static final int REQUESTCODE = 1;
	/**
	 * Each flag is a distinct power of two, so processAudit can OR them into one int and test each
	 * bit on its own; for example, a checked finished node plus an unchecked unfinished node gives
	 * 8 | 32 | 4 = 44.
	 */
	private static final int CHECK_TYPE_NOFNODE = 1;
	private static final int CHECK_TYPE_NOPERSON = 2;
	private static final int CHECK_TYPE_NONODE = 4;
	private static final int CHECK_TYPE_NODE = 8;
	private static final int CHECK_TYPE_PERSON = 16;
	private static final int CHECK_TYPE_HAVEFNODE = 32;
	/**
	 * Written by LoadDataTask on its worker thread and read on the main thread only from
	 * onPostExecute onward; a null or empty result leaves the done button disabled.
	 */
	private StepApply mStepApply;
	/**
	 * Copied from mStepApply once, in addNodesView, and used by both click listeners and refreshUI
	 * to choose how selection behaves.
	 */
	private int mStepType;
	/*
	 * 依赖控件
	 */
	private List<ExpandableListView> nodeViews;
	/**
	 * Filled in step with nodeViews by createNodeView, so index i in either list belongs to node
	 * i, which is also the tag set on that view.
	 */
	private List<RegistryAuthorityAdapter> adapters;
	/*
	 * 异步任务
	 */
	private LoadDataTask mLoadDataTask;
	private AuditDoingTask mAuditDoingTask;
	/*
	 * 控件
	 */
	private LinearLayout mMainLayout;
	private LinearLayout mNoDataLayout;
	private ScrollView mScrollView;
	private LinearLayout mTitleLayout;
	private Button mDownBtn;
	/**
	 * Back returns result code 2 without submitting; the done button runs the validation and
	 * submission in processAudit.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				setResult(2);
				finish();
				break;
			case R.id.attendance_btn:
				processAudit();
				break;
			}
		}
	};
	/**
	 * Tag of the last clicked list view; stays -1 until a click, and onActivityResult ignores
	 * picker results while it is still -1.
	 */
	private int mClickPosition = -1;

	/**
	 * Child index of the last child click, reused by refreshUI for step type 3 after the colleague
	 * picker returns.
	 */
	private int mChildPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData starts the load before initView creates the views; this works because
		// onPostExecute, which touches those views, runs on the main thread only after onCreate
		// has returned.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUI(mContext);
	}

	@Override
	protected void onDestroy() {
		// Stops running tasks before the activity goes away, so a cancelled task gets onCancelled
		// instead of onPostExecute touching a finished activity.
		cancelTask();
		super.onDestroy();
	}

	private void initView() {
		setContentView(R.layout.oa_application_registryauthority);
		mScrollView = (ScrollView) findViewById(R.id.main_scroll);
		mNoDataLayout = (LinearLayout) findViewById(R.id.hint_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
		mTitleLayout.addView(initHeadView(), 0);

		nodeViews = new ArrayList<ExpandableListView>();
		adapters = new ArrayList<RegistryAuthorityAdapter>();

	}

	private void initData() {
		mContext = this;
		mPendingBiz = mEngine.getPendingBiz();

		loadData();
	}

	/**
	 * 加载数据（审批节点信息包含用户，服务器）
	 */
	private void loadData() {
		// Prevents a second load while one is still in progress.
		if (isRunning(mLoadDataTask)) {
			return;
		}

		mLoadDataTask = new LoadDataTask();

		/* 交由 LoadDataTask 加载外观界面布局 */
		mLoadDataTask.execute();
	}

	/**
	 * 加载头部
	 */
	private View initHeadView() {
		View head_view = LayoutInflater.from(mContext).inflate(R.layout.head,
				null);

		/* 头部的切换模式 */
		ImageView img = (ImageView) head_view.findViewById(R.id.change_type);
		img.setVisibility(View.GONE);

		/* 头部返回按钮 */
		Button backBtn = (Button) head_view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(click);

		/* 头部标题 */
		TextView titleTxt = (TextView) head_view.findViewById(R.id.chat_name);
		titleTxt.setText(R.string.approveSelection);

		/* 头部的下拉按钮 */
		View imgBtn = head_view.findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);

		/* 头部的“提交”按钮 */
		mDownBtn = (Button) head_view.findViewById(R.id.attendance_btn);
		// setUIType picks one of three button styles; any other value leaves the layout's default
		// look.
		switch (setUIType()) {
		case 0:
			mDownBtn.setBackgroundResource(R.drawable.title_btn);
			mDownBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			mDownBtn.setBackgroundResource(R.drawable.title_btn_white);
			mDownBtn.setTextColor(getResources().getColor(R.color.black));
			break;
		case 2:
			mDownBtn.setBackgroundResource(R.drawable.title_btn_blue);
			mDownBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		mDownBtn.setVisibility(View.VISIBLE);
		mDownBtn.setOnClickListener(click);
		mDownBtn.setText(R.string.btn_done);

		return head_view;
	}

	/**
	 * 审批处理
	 */
	private void processAudit() {
		/*
		 * 审批处理 按位或记录状态，判断是否继续审批
		 */
		int flag = 0;
		List<NodeItem> checkedNode = new ArrayList<NodeItem>();

		// Works on the result of copyNode for each node, and the filtered user list is assigned to
		// that result, which is what gets submitted.
		for (int j = 0; j < mStepApply.getNodes().size(); j++) {
			NodeItem tmpItem = mStepApply.getNodes().get(j).copyNode();

			if (tmpItem.isNodeFinish()) {
				flag |= CHECK_TYPE_HAVEFNODE;
			}

			/*
			 * 选中情况
			 */
			if (tmpItem.isCheck) {
				List<NodeApplyChoice> checkedUser = new ArrayList<NodeApplyChoice>();
				List<NodeApplyChoice> tmpListUser = tmpItem.checkedUserNodes;

				flag |= CHECK_TYPE_NODE;

				// A checked finished node is submitted with an empty user list, whatever users are
				// checked.
				if (tmpItem.isNodeFinish()) {
					tmpItem.checkedUserNodes = checkedUser;
					checkedNode.add(tmpItem);
					continue;
				}

				/*
				 * 审批人过滤
				 */
				if (tmpItem.isUserEmpty()) {
					flag |= CHECK_TYPE_NOPERSON;
					continue;
				}

				boolean isUser = false;
				for (int k = 0; k < tmpListUser.size(); k++) {
					if (tmpListUser.get(k).isCheck) {
						isUser = true;
						checkedUser.add(tmpListUser.get(k));
					}
				}

				// A checked node whose users are all unchecked is still added with an empty list,
				// but it sets CHECK_TYPE_NOPERSON.
				if (!isUser) {
					flag |= CHECK_TYPE_NOPERSON;
				} else {
					flag |= CHECK_TYPE_PERSON;
				}
				tmpItem.checkedUserNodes = checkedUser;
				checkedNode.add(tmpItem);
			} else {
				// Unchecked nodes are never submitted; only the finished or unfinished bit is
				// recorded.
				if (tmpItem.isNodeFinish()) {
					flag |= CHECK_TYPE_NOFNODE;
				} else {
					flag |= CHECK_TYPE_NONODE;
				}
			}
		}

		switch (mStepApply.getStepType()) {
		// CHECK_TYPE_PERSON is only ever set together with CHECK_TYPE_NODE, so this test passes as
		// soon as at least one node is checked.
		case 1:
		case 4:
			// 存在已选节点或存在选中人
			if ((flag & CHECK_TYPE_NODE) <= 0
					&& (flag & CHECK_TYPE_PERSON) <= 0) {
				Toast.makeText(mContext, R.string.choose_person,
						Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		// Needs both a checked node and a checked person; then the last clicked node's first user
		// must have a non-zero employeeId, which refreshUI sets from the colleague that was
		// picked.
		case 2:
			// 存在已选节点,存在选中人
			if ((flag & CHECK_TYPE_NODE) <= 0
					|| (flag & CHECK_TYPE_PERSON) <= 0) {
				Toast.makeText(mContext, R.string.choose_person,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				/*
				 * 选中人员必须有效
				 */
				RegistryAuthorityAdapter adapter = adapters
						.get(mClickPosition);
				NodeItem mNodeItem = (NodeItem) adapter
						.getGroup(mClickPosition);
				if (!mNodeItem.isUserEmpty()) {
					if (mNodeItem.checkedUserNodes.get(0).employeeId == 0) {
						Toast.makeText(mContext, R.string.choose_person,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			break;
		// The first test reduces to "some finished node exists and none is unchecked". Otherwise
		// it passes only with no unchecked unfinished node and no node short of a checked user;
		// for example, every node checked with one user checked each gives a mask without bits 4
		// and 2, so it passes.
		case 3:
			// 存在结束节点且不存在未选的结束节点
			if (((flag & CHECK_TYPE_HAVEFNODE) != 0)
					&& ((flag & CHECK_TYPE_HAVEFNODE) <= 0
							|| (flag & CHECK_TYPE_NOFNODE) <= 0)) {
				break;
			}

			// 不存在未选节点和未选人员
			if (!((flag & CHECK_TYPE_NONODE) > 0)
					&& !((flag & CHECK_TYPE_NOPERSON) > 0)) {
				break;
			}

			Toast.makeText(mContext, R.string.choose_person,
					Toast.LENGTH_SHORT).show();
			return;
		}

		/*
		 * 符合条件的进行审批
		 */
		mPendingBiz.checkedNodes = checkedNode;
		doneAudit();
	}

	/**
	 * 加载节点内容（服务器判断）
	 */
	private void addNodesView() {
		// Read once here; addNodesView runs only from LoadDataTask.onPostExecute after a non-empty
		// result.
		mStepType = mStepApply.getStepType();

		for (int i = 0; i < mStepApply.getNodes().size(); i++) {
			createNodeView(mStepApply.getNodes().get(i), i);
		}
	}

	/**
	 * 创建节点视图
	 * 
	 * @param node
	 * @param position
	 */
	private void createNodeView(NodeItem node, int position) {
		/* 创建 ExpandableListView */
		ExpandableListView nodeView = new ExpandableListView(mContext);

		/* 设置样式等内容 */
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundResource(R.drawable.rounded_border);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);
		nodeView.setOnGroupClickListener(groupClickListener);
		nodeView.setOnChildClickListener(childClickListener);

		/* 设置适配器 */
		RegistryAuthorityAdapter adapter = new RegistryAuthorityAdapter(mContext);
		adapter.setParentData(node);

		// A person-part node's user list is replaced by a single empty choice, so its one child
		// row opens the colleague picker in childClickListener.
		if (node.isPersonPart()) {
			node.checkedUserNodes = new ArrayList<NodeApplyChoice>(2);
			NodeApplyChoice nc = new NodeApplyChoice();
			node.checkedUserNodes.add(nc);
		}

		adapter.setChildData(node.checkedUserNodes);
		adapter.setStepType(mStepType);
		adapter.setConType(node.getConType());

		nodeView.setAdapter(adapter);
		// Listeners read this tag to find the matching adapter and view in the parallel lists.
		nodeView.setTag(position);

		/*
		 * 默认勾选
		 */
		if (node.getConType() != 3) {
			switch (mStepType) {
			case 3:
				node.isCheck = true;
				if (!node.isUserEmpty() && !node.isPersonPart()) {
					node.checkedUserNodes.get(0).isCheck = true;
				}
				break;
			}

			if (mStepType != 1) {
				if (!node.isUserEmpty()) {
					nodeView.expandGroup(0);
				}
			} else {
				/* 只展开第一个存在用户的节点 */
				if (!node.isUserEmpty() && position == 0) {
					nodeView.expandGroup(0);
				}
			}
		}

		/* 外边距 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp in pixels; for example, a density of 2.0 gives 20 px on every side.
		int margin = (int) (10 * Constants.SCREEN_DENSITY);
		params.setMargins(margin, margin, margin, margin);

		mMainLayout.addView(nodeView, params);
		// Called again whenever a group expands or collapses, because the height is computed from
		// the current rows.
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);

		nodeViews.add(nodeView);
		adapters.add(adapter);
	}

	/*
	 * 选中状态
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Read before any change, so the branch below depends on the state the user saw when
			// tapping.
			boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
			mClickPosition = (Integer) parent.getTag();
			final RegistryAuthorityAdapter adapter = adapters
					.get(mClickPosition);
			NodeItem mNodeItem = (NodeItem) adapter.getGroup(groupPosition);

			/* 单选节点：切换本节点，取消其他节点 */
			if (mNodeItem.conType == 3) {
				for (NodeItem tmpNode : mStepApply.getNodes()) {
					// 当前节点之外的其他节点
					if (mNodeItem.equals(tmpNode)) {
						continue;
					}

					// 取消其他节点的选中状态
					if (tmpNode.isCheck && !mNodeItem.isCheck) {
						tmpNode.isCheck = false;
						if (!tmpNode.isUserEmpty()) {
							for (NodeApplyChoice mNodeApplyChoice : tmpNode.checkedUserNodes) {
								mNodeApplyChoice.isCheck = false;
							}
						}
					}
				}

				mNodeItem.isCheck = !mNodeItem.isCheck;
				// 刷新所有节点
				for (RegistryAuthorityAdapter itemAdapter : adapters) {
					itemAdapter.notifyDataSetChanged();
				}
				return true;
			}

			/*
			 * 未展开时展开，已展开时按类型处理
			 */
			if (!isGroupExpanded
					&& mStepType == 1) {
				nodeViews.get(mClickPosition).expandGroup(0);
				ExpndableListViewUtil
						.setListViewHeightBasedOnChildren(nodeViews
								.get(mClickPosition));
			} else {
				// 存在用户时处理
				if (!mNodeItem.isUserEmpty()) {
					switch (mStepType) {
					case 1:
						nodeViews.get(mClickPosition).collapseGroup(0);
						ExpndableListViewUtil
								.setListViewHeightBasedOnChildren(nodeViews
										.get(mClickPosition));
						break;
					case 2:
						mNodeItem.isCheck = !mNodeItem.isCheck;

						// Checking a type-2 node with no checked user checks the first one, so it
						// never goes in as checked with nobody selected; unchecking clears all its
						// users.
						if (mNodeItem.isCheck) {
							boolean hasCheckedUser = false;
							for (NodeApplyChoice mNodeApplyChoice : mNodeItem.checkedUserNodes) {
								if (mNodeApplyChoice.isCheck) {
									hasCheckedUser = true;
									break;
								}
							}

							if (!hasCheckedUser) {
								mNodeItem.checkedUserNodes.get(0).isCheck = true;
							}
						} else {
							for (NodeApplyChoice mNodeApplyChoice : mNodeItem.checkedUserNodes) {
								mNodeApplyChoice.isCheck = false;
							}
						}
						adapter.notifyDataSetChanged();
						break;
					case 4:
						mNodeItem.isCheck = true;
						for (NodeApplyChoice mNodeApplyChoice : mNodeItem.checkedUserNodes) {
							mNodeApplyChoice.isCheck = false;
						}
						mNodeItem.checkedUserNodes.get(0).isCheck = true;
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}

			// Returning true stops the list's own expand or collapse, so the group is only
			// expanded by this listener and by createNodeView.
			return true;
		}
	};

	/*
	 * 子项选中
	 */
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			mClickPosition = (Integer) parent.getTag();
			mChildPosition = childPosition;
			RegistryAuthorityAdapter adapter = adapters.get(mClickPosition);
			NodeItem mNodeItem = (NodeItem) adapter.getGroup(mClickPosition);

			// Person-part rows do not toggle here; the pick is applied later in onActivityResult
			// and refreshUI.
			if (mNodeItem.isPersonPart()) {
				Intent i = new Intent(mContext, ChangeColleagueActivity.class);
				i.putExtra("PARAM_TYPE_KEY", 1);
				startActivityForResult(i, REQUESTCODE);
			} else {
				switch (mNodeItem.getConType()) {
				// conType 1 allows one user: every user is cleared, then the clicked one and its
				// node are checked.
				case 1:
					for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
						mNodeItem.checkedUserNodes.get(i).isCheck = false;
					}
					mNodeItem.checkedUserNodes.get(childPosition).isCheck = true;
					mNodeItem.isCheck = true;
					break;
				case 2:
					// conType 2 toggles the clicked user, except in step type 3, and keeps the
					// node checked only while some user is; for example, unchecking the last
					// checked user unchecks the node.
					if (mStepType != 3) {
						mNodeItem.checkedUserNodes.get(childPosition).isCheck = !mNodeItem.checkedUserNodes
								.get(childPosition).isCheck;

						boolean hasCheckedUser = false;
						for (NodeApplyChoice mNodeApplyChioce : mNodeItem.checkedUserNodes) {
							if (mNodeApplyChioce.isCheck) {
								hasCheckedUser = true;
								break;
							}
						}

						if (!hasCheckedUser) {
							mNodeItem.isCheck = false;
						} else {
							mNodeItem.isCheck = true;
						}
					}
					break;
				}

				switch (mStepType) {
				// Step type 1 allows one node across the whole list: every other node and its
				// users are cleared, so all adapters are refreshed.
				case 1:
					for (int i = 0; i < mStepApply.getNodes().size(); i++) {
						if (i == mClickPosition) {
							continue;
						}
						NodeItem tmpNI = mStepApply.getNodes().get(i);
						tmpNI.isCheck = false;
						if (!tmpNI.isUserEmpty()) {
							for (int j = 0; j < tmpNI.checkedUserNodes.size(); j++) {
								tmpNI.checkedUserNodes.get(j).isCheck = false;
							}
						}
					}

					for (RegistryAuthorityAdapter itemAdapter : adapters) {
						itemAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					adapter.notifyDataSetChanged();
					break;
				case 3:
					int checkedCount = 0;
					for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
						if (mNodeItem.checkedUserNodes.get(i).isCheck) {
							checkedCount++;
						}
					}

					// In step type 3 a user is toggled only while two or more are checked;
					// otherwise it is forced on. Example: A checked and B not; tapping A keeps A,
					// tapping B checks B, and then tapping A unchecks A.
					if (checkedCount >= 2) {
						if (mNodeItem.checkedUserNodes.get(childPosition).isCheck) {
							mNodeItem.checkedUserNodes.get(childPosition).isCheck = false;
						} else {
							mNodeItem.checkedUserNodes.get(childPosition).isCheck = true;
						}
					} else {
						mNodeItem.checkedUserNodes.get(childPosition).isCheck = true;
					}
					adapter.notifyDataSetChanged();
					break;
				case 4:
					adapter.notifyDataSetChanged();
					break;
				}
			}
			return true;
		}
	};

	/**
	 * 刷新界面
	 */
	private void refreshUI() {
		RegistryAuthorityAdapter adapter = adapters.get(mClickPosition);
		NodeItem mNodeItem = (NodeItem) adapter.getGroup(mClickPosition);
		// Writes the employee held by the engine into the first user of the last clicked node and
		// checks it. The step-type handling below follows the second switch of childClickListener,
		// using mChildPosition in place of the click's child index.
		mNodeItem.checkedUserNodes.get(0).employeeId = mEngine.getEmpl()
				.getId();
		mNodeItem.checkedUserNodes.get(0).employeeName = mEngine.getEmpl()
				.getName();
		mNodeItem.checkedUserNodes.get(0).isCheck = true;
		mNodeItem.isCheck = true;

		switch (mStepType) {
		case 1:
			for (int i = 0; i < mStepApply.getNodes().size(); i++) {
				if (i == mClickPosition) {
					continue;
				}
				NodeItem tmpNI = mStepApply.getNodes().get(i);
				tmpNI.isCheck = false;
				if (!tmpNI.isUserEmpty()) {
					for (int j = 0; j < tmpNI.checkedUserNodes.size(); j++) {
						tmpNI.checkedUserNodes.get(j).isCheck = false;
					}
				}
			}

			for (RegistryAuthorityAdapter itemAdapter : adapters) {
				itemAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			adapter.notifyDataSetChanged();
			break;
		// The count already includes the first user checked just above.
		case 3:
			int checkedCount = 0;
			for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
				if (mNodeItem.checkedUserNodes.get(i).isCheck) {
					checkedCount++;
				}
			}

			if (checkedCount >= 2) {
				if (mNodeItem.checkedUserNodes.get(mChildPosition).isCheck) {
					mNodeItem.checkedUserNodes.get(mChildPosition).isCheck = false;
				} else {
					mNodeItem.checkedUserNodes.get(mChildPosition).isCheck = true;
				}
			} else {
				mNodeItem.checkedUserNodes.get(mChildPosition).isCheck = true;
			}
			adapter.notifyDataSetChanged();
			break;
		case 4:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 审批处理，并返回上一层
	 */
	private void doneAudit() {
		/*
		 * 提交审批，成功后返回并销毁自身
		 */
		auditDoing();
	}

	/**
	 * 提交审批
	 */
	private void auditDoing() {
		// Ignores repeated taps on the done button while a submission is still in progress.
		if (isRunning(mAuditDoingTask)) {
			return;
		}
		mAuditDoingTask = new AuditDoingTask();

		/*
		 * 后台访问
		 */
		mAuditDoingTask.execute();
	}

	/**
	 * 取消以上任务
	 */
	private void cancelTask() {
		// Only tasks still running are cancelled and dropped; pending or finished ones are left as
		// they are.
		if (mLoadDataTask != null) {
			if (mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
				mLoadDataTask.cancel(true);
				mLoadDataTask = null;
			}
		}

		if (mAuditDoingTask != null) {
			if (mAuditDoingTask.getStatus() == AsyncTask.Status.RUNNING) {
				mAuditDoingTask.cancel(true);
				mAuditDoingTask = null;
			}
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			/* 获得节点信息列表 */
			mStepApply = mEngine.getNextApproverList(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			closeLoadingDialog();

			// Disabling the done button keeps processAudit, which dereferences mStepApply, from
			// running when there is nothing to approve.
			if (mStepApply == null || mStepApply.isNodeEmpty()) {
				mScrollView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mDownBtn.setEnabled(false);
				return;
			}

			/*
			 * 无需审批，直接处理
			 */
			if (mStepApply.getNodes().size() == 1
					&& mStepApply.getNodes().get(0).isNodeFinish()) {
				mPendingBiz.checkedNodes = mStepApply.getNodes();
				doneAudit();
				return;
			}

			/* 加载节点信息 */
			addNodesView();
		}

	}

	/**
	 * 提交审批
	 * 
	 */
	private class AuditDoingTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set on the worker thread in doInBackground and read in onPostExecute.
		 */
		boolean isAuditDoing;

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			/*
			 * 根据工作类型设置操作类型
			 */
			if ("manual-validate".equals(mPendingBiz.workType)) {
				mPendingBiz.optType = 3;
			} else {
				mPendingBiz.optType = 1;
			}

			isAuditDoing = mEngine.launchWorkFlow(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoadingDialog();
			// On success, result code 1 tells the caller the item was processed. On failure, the
			// engine's cause is shown and the screen stays open, so the user can change the
			// selection and submit again.
			if (isAuditDoing) {
				showToast(
						getResources().getStringArray(R.array.warning)[0],
						mContext);
				setResult(1);
				finish();
			} else {
				showToast(mEngine.getCause(), mContext);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 带返回时处理
		if (requestCode == REQUESTCODE && resultCode == 1 && mClickPosition >= 0) {
			if (StringUtil.isEmpty(mEngine.getEmpl().getName())) {
				return;
			}
			mEngine.getEmpl().setCheck(false);
			refreshUI();
		}
	}
}
