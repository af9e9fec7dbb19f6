/*
 * Lets the user choose the next approvers for a pending workflow request and then submits it.
 * onCreate starts InitTask, which fetches the pending request from the engine and may upload its
 * images. InitTask then chains LoadNodesTask, which fetches the approver nodes and either submits
 * at once or builds one ExpandableListView per node. The group and child click listeners and
 * refreshUI toggle the isCheck flags on the shared NodeItem and NodeApplyChoice objects according
 * to mStepType and each node's conType. The done button folds those flags into a bit mask, checks
 * it against the step type and starts ApplyTask, which launches the workflow and finishes the
 * activity.
 */
package com.talrolia.ezgc.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OAApplicationRegistryauthorityActivity extends BaseActivity {
	private final static int REQUESTCODE = 1;
	private LinearLayout mMainLayout;
	private StepApply mStepApply;
	private PendingBiz mPendingBiz;
	private Button mDownBtn;
	private ScrollView mScrollView;
	private LinearLayout mNoDataLayout;

	private List<ExpandableListView> nodeViews;
	private List<RegistryAuthorityAdapter> adapters;

	private int mStepType;
	/**
	 * Index of the node list last clicked, taken from the view tag; -1 means none yet, and
	 * onActivityResult returns early in that case.
	 */
	private int mClickPosition = -1;
	/**
	 * Child row last clicked; refreshUI uses it in step type 3 after the colleague chooser
	 * returns.
	 */
	private int mChildPosition = -1;

	private LinearLayout mTitleLayout;

	private String picUrl = "";// 流程审批申请上传图片的路径名称
	private String mBitmapName = "";// 流程审批申请上传图片的路径名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData starts InitTask before initView sets the layout, but views are only touched in
		// onPostExecute, which runs on the main thread after onCreate has returned.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		// Stops background work when the screen leaves the foreground so that no task result lands
		// on a paused activity.
		cancelTask();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		setUI(mContext);
	}

	private void initView() {
		setContentView(R.layout.oa_application_registryauthority);

		mScrollView = (ScrollView) findViewById(R.id.main_scroll);
		mNoDataLayout = (LinearLayout) findViewById(R.id.hint_layout);
		mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);

		// The inflated header goes in at index 0 so it sits above the rest of the title layout.
		mTitleLayout.addView(this.initHeadView(), 0);

		// Both lists are filled in parallel by createNodeView, so index i in each belongs to node
		// i and to the tag i on its list view.
		nodeViews = new ArrayList<ExpandableListView>();
		adapters = new ArrayList<RegistryAuthorityAdapter>();
	}

	private void initData() {
		mContext = this;
		// The selected index becomes the request's taskType in InitTask and decides whether images
		// are uploaded.
		mSelectId = getIntent().getIntExtra("selected_index", -1);

		initTask();
	}

	/**
	 * 初始化Task
	 */
	private InitTask mInitTask;

	private void initTask() {
		// Guards against starting a second InitTask while one is still in progress.
		if (!isRunning(mInitTask)) {
			mInitTask = new InitTask();
			mInitTask.execute();
		}
	}

	/**
	 * 加载节点Task
	 */
	private LoadNodesTask mLoadNodesTask;

	private void initLoadNodesTask() {
		if (!isRunning(mLoadNodesTask)) {
			mLoadNodesTask = new LoadNodesTask();
			mLoadNodesTask.execute();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private View initHeadView() {

		View head = LayoutInflater.from(mContext)
				.inflate(R.layout.head, null);
		ImageView img = (ImageView) head.findViewById(R.id.change_type);
		img.setVisibility(View.GONE);

		Button backBtn = (Button) head.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(click);
		TextView title = (TextView) head.findViewById(R.id.chat_name);
		title.setText(R.string.approveSelection);
		View imgBtn = head.findViewById(R.id.down_btn);
		imgBtn.setVisibility(View.GONE);

		mDownBtn = (Button) head.findViewById(R.id.attendance_btn);
		// Picks a button style for the theme value 0, 1 or 2; any other value keeps the layout's
		// default look.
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
		default:
			break;
		}

		mDownBtn.setVisibility(View.VISIBLE);
		mDownBtn.setOnClickListener(click);
		mDownBtn.setText(R.string.btn_done);

		return head;
	}

	/**
	 * 添加所有节点
	 */
	private void addNodesView() {
		// Cached here because the click listeners and refreshUI read mStepType to decide how
		// selections behave.
		mStepType = mStepApply.getStepType();
		for (int i = 0; i < mStepApply.getNodes().size(); i++) {
			createNodeView(mStepApply.getNodes().get(i), i);
		}
	}

	/**
	 * 创建节点
	 */
	private void createNodeView(NodeItem node, int position) {
		ExpandableListView nodeView = new ExpandableListView(mContext);
		nodeView.setGroupIndicator(null);
		nodeView.setChildIndicator(null);
		// A one-pixel light grey divider between the child rows of a node.
		nodeView.setChildDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
		nodeView.setDividerHeight(1);
		nodeView.setBackgroundResource(R.drawable.rounded_border);
		nodeView.setSelector(android.R.color.transparent);
		nodeView.setCacheColorHint(0);
		nodeView.setOnGroupClickListener(groupClickListener);
		nodeView.setOnChildClickListener(childClickListener);

		RegistryAuthorityAdapter adapter = new RegistryAuthorityAdapter(mContext);
		adapter.setParentData(node);

		// A person-part node gets a fresh list holding one blank choice, which refreshUI later
		// fills with the colleague picked in ChangeColleagueActivity.
		if (node.isPersonPart()) {
			node.checkedUserNodes = new ArrayList<NodeApplyChoice>(2);
			NodeApplyChoice nc = new NodeApplyChoice();
			node.checkedUserNodes.add(nc);
		}
		adapter.setChildData(node.checkedUserNodes);

		adapter.setStepType(mStepType);
		adapter.setConType(node.getConType());
		nodeView.setAdapter(adapter);

		// The listeners read this tag to find the node's adapter and list view in adapters and
		// nodeViews.
		nodeView.setTag(position);
		// Nodes with conType 3 are neither pre-checked nor auto-expanded; their group click
		// toggles them instead.
		if (node.getConType() != 3) {
			switch (mStepType) {
			// In step type 3 every node starts checked, and its first user is pre-checked unless
			// the node has no users or is a person part.
			case 3:
				node.isCheck = true;
				if (node.isUserEmpty() || node.isPersonPart()) {
					break;
				}
				node.checkedUserNodes.get(0).isCheck = true;
				break;
			}
			// Step type 1 expands only the first node, while the other step types expand every
			// node that has users.
			if (mStepType != 1) {
				if (!node.isUserEmpty()) {
					nodeView.expandGroup(0);
				}
			} else {
				if (!node.isUserEmpty()) {
					if (position == 0) {
						nodeView.expandGroup(0);
					}
				}
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Ten density-independent pixels: on a screen with density 2.0 this gives a 20 px margin
		// on each side.
		int margin = (int) (Constants.SCREEN_DENSITY * 10.0f);
		params.setMargins(margin, margin, margin, margin);

		mMainLayout.addView(nodeView, params);
		// The height is recomputed after the view is added and again after every expand or
		// collapse in the group listener.
		ExpndableListViewUtil.setListViewHeightBasedOnChildren(nodeView);
		nodeViews.add(nodeView);
		adapters.add(adapter);
	}

	/**
	 * Uploads each image URI in order and builds ';'-joined strings. Example: two images whose
	 * uploads return u1 and u2 give picUrl "u1;u2" and mBitmapName "a1.jpg;a2.jpg;", with the
	 * trailing separator kept only in the names. A null or empty list returns true and changes
	 * nothing.
	 */
	private boolean dataUpload(List<String> bitMap) {
		if (bitMap == null || bitMap.size() == 0) {
			return true;
		}
		StringBuilder tmpurl = new StringBuilder(512);

		int num = 1;
		for (String imgUrl : bitMap) {
			try {
				byte[] imgbytes = ImageUtil.getJPEGImgBytesByUri(mContext,
						imgUrl);
				// Any image that yields no bytes, a null upload result or an exception ends the
				// whole upload with false, and InitTask then closes the screen.
				if (imgbytes == null) {
					return false;
				}
				picUrl = MediaPlayUtil.fileUpload(
						imgbytes, "a.jpg", mEngine.getUser()
								.getCompanyModile(), mEngine.getUser()
								.getUserName());
				if (picUrl == null) {
					return false;
				}
			} catch (Exception e) {
				Log.e("cx", "upload image file is failure!", e);
				picUrl = null;
				return false;
			}
			tmpurl.append(picUrl).append(';');

			mBitmapName += "a" + num + ".jpg;";
			num++;
		}
		// Strips the last ';' from the URL string; the length can only be zero here if the loop
		// never appended anything.
		if (tmpurl.length() > 0) {
			picUrl = tmpurl.substring(0, tmpurl.length() - 1);
		} else {
			picUrl = "";
		}
		return true;
	}

	/**
	 * 提交Task
	 */
	private ApplyTask mApplyTask;

	private void applyTask() {
		if (!isRunning(mApplyTask)) {
			mApplyTask = new ApplyTask();
			mApplyTask.execute();
		}
	}

	/**
	 * 取消所有Task
	 */
	private void cancelTask() {
		// Only tasks in the RUNNING state are cancelled and dropped.
		if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
			mInitTask.cancel(true);
			mInitTask = null;
		}
		if (mLoadNodesTask != null && mLoadNodesTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadNodesTask.cancel(true);
			mLoadNodesTask = null;
		}
		if (mApplyTask != null && mApplyTask.getStatus() == AsyncTask.Status.RUNNING) {
			mApplyTask.cancel(true);
			mApplyTask = null;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;

			case R.id.attendance_btn:
				// flag collects bits from the CHECK_TYPE_* constants describing every node, and
				// the switch below decides from those bits whether the selection can be submitted.
				int flag = 0;
				List<NodeItem> checkedNode = new ArrayList<NodeItem>();
				for (int j = 0; j < mStepApply.getNodes().size(); j++) {

					// The filtered user list is set on the object returned by copyNode, and those
					// objects form the list that is submitted.
					NodeItem tmpItem = mStepApply.getNodes().get(j).copyNode();
					if (tmpItem.isNodeFinish()) {
						flag = flag | CHECK_TYPE_HAVEFNODE;
					}
					if (tmpItem.isCheck) {
						List<NodeApplyChoice> checkedUser = new ArrayList<NodeApplyChoice>();

						List<NodeApplyChoice> tmpListUser = tmpItem.checkedUserNodes;
						flag = flag | CHECK_TYPE_NODE;
						// A checked finishing node is submitted with an empty user list and skips
						// the person checks.
						if (tmpItem.isNodeFinish()) {
							tmpItem.checkedUserNodes = checkedUser;
							checkedNode.add(tmpItem);
							continue;
						}
						if (tmpItem.isUserEmpty()) {
							flag = flag | CHECK_TYPE_NOPERSON;
						} else {

							boolean isUser = false;
							for (int k = 0; k < tmpListUser.size(); k++) {
								if (tmpListUser.get(k).isCheck) {
									isUser = true;
									checkedUser.add(tmpListUser.get(k));
								}
							}

							if (!isUser) {
								flag = flag | CHECK_TYPE_NOPERSON;
							} else {
								flag = flag | CHECK_TYPE_PERSON;
							}
							tmpItem.checkedUserNodes = checkedUser;
							checkedNode.add(tmpItem);
						}
					} else {
						if (tmpItem.isNodeFinish()) {
							flag = flag | CHECK_TYPE_NOFNODE;
						} else {
							flag = flag | CHECK_TYPE_NONODE;
						}
					}
				}
				// Example: node A is checked with one checked user and node B is unchecked and not
				// finishing, so flag is 8|16|4 = 28. Step types 1 and 4 accept 28, because the
				// NODE and PERSON bits are both set. Step type 3 rejects it, because the NONODE
				// bit is set and no finishing node is present.
				int mType = mStepApply.getStepType();
				switch (mType) {
				case 1:
				case 4:
					if ((flag & CHECK_TYPE_NODE) > 0
							&& (flag & CHECK_TYPE_PERSON) > 0) {
						break;
					}
					Toast.makeText(
							mContext,
							R.string.choose_person, Toast.LENGTH_SHORT)
							.show();
					return;
				case 2:
					// Step type 2 also needs the first user of the last clicked node to carry a
					// real employee id, so a blank placeholder is refused.
					if ((flag & CHECK_TYPE_NODE) > 0
							&& (flag & CHECK_TYPE_PERSON) > 0) {
						RegistryAuthorityAdapter adapter = adapters
								.get(mClickPosition);
						NodeItem mNodeItem = (NodeItem) adapter
								.getGroup(mClickPosition);
						if (!mNodeItem.isUserEmpty()) {
							long employeeId = mNodeItem.checkedUserNodes.get(0).employeeId;
							if (employeeId == 0) {
								Toast.makeText(
										mContext,
										R.string.choose_person,
										Toast.LENGTH_SHORT).show();
								return;
							}
						}

						break;
					}
					Toast.makeText(
							mContext,
							R.string.choose_person, Toast.LENGTH_SHORT)
							.show();
					return;
				case 3:
					// Step type 3 passes if a finishing node is checked and no finishing node is
					// left unchecked, or if every node is checked and each one has a checked user.
					if (((flag & CHECK_TYPE_HAVEFNODE) > 0 && (flag & CHECK_TYPE_NOFNODE) <= 0)
							|| ((flag & CHECK_TYPE_NONODE) <= 0 && (flag & CHECK_TYPE_NOPERSON) <= 0)) {
						break;
					}
					Toast.makeText(
							mContext,
							R.string.choose_person,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The filtered copies replace the request's node selection before the submission
				// starts.
				mPendingBiz.checkedNodes = checkedNode;
				applyTask();
				break;
			default:
				break;
			}
		}

	};

	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			boolean isGroupExpanded = parent.isGroupExpanded(groupPosition);
			mClickPosition = (Integer) parent.getTag();
			RegistryAuthorityAdapter adapter = adapters.get(mClickPosition);
			NodeItem mNodeItem = (NodeItem) adapter.getGroup(groupPosition);
			// A conType 3 node works as a toggle. Checking it clears every other checked node and
			// its users, and unchecking it touches only itself. Every adapter is then refreshed.
			if (mNodeItem.conType == 3) {
				for (NodeItem tmpNode : mStepApply.getNodes()) {
					if (mNodeItem.equals(tmpNode)) {
						continue;
					}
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
				for (RegistryAuthorityAdapter a : adapters) {
					a.notifyDataSetChanged();
				}
				// Returning true consumes the click, so the list does not expand or collapse on
				// its own.
				return true;
			}
			// In step type 1 a click on a collapsed node expands it, and a click on an expanded
			// node with users collapses it.
			if (!isGroupExpanded && mStepType == 1) {
				nodeViews.get(mClickPosition).expandGroup(0);
				ExpndableListViewUtil
						.setListViewHeightBasedOnChildren(nodeViews
								.get(mClickPosition));
			} else if (!mNodeItem.isUserEmpty()) {
				switch (mStepType) {
				case 1:
					nodeViews.get(mClickPosition).collapseGroup(0);
					ExpndableListViewUtil
							.setListViewHeightBasedOnChildren(nodeViews
									.get(mClickPosition));
					break;
				case 2:
					// Step type 2 toggles the node. When the node becomes checked and none of its
					// users is checked, the first user is checked. When it becomes unchecked, all
					// its users are cleared.
					mNodeItem.isCheck = !mNodeItem.isCheck;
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
					// Step type 4 forces the node checked with only its first user selected.
					mNodeItem.isCheck = true;
					for (NodeApplyChoice mNodeApplyChoice : mNodeItem.checkedUserNodes) {
						mNodeApplyChoice.isCheck = false;
					}
					mNodeItem.checkedUserNodes.get(0).isCheck = true;
					adapter.notifyDataSetChanged();
					break;
				}
			}
			return true;
		}
	};

	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			mClickPosition = (Integer) parent.getTag();
			mChildPosition = childPosition;// 用于刷新单个选的位置
			RegistryAuthorityAdapter adapter = adapters.get(mClickPosition);
			NodeItem mNodeItem = (NodeItem) adapter.getGroup(mClickPosition);
			// Clicking a person-part row opens the colleague chooser, and its result is handled in
			// onActivityResult and refreshUI.
			if (mNodeItem.isPersonPart()) {
				Intent i = new Intent(
						mContext,
						ChangeColleagueActivity.class);
				i.putExtra("PARAM_TYPE_KEY", 1);
				startActivityForResult(i, REQUESTCODE);
			} else {
				switch (mNodeItem.getConType()) {
				// conType 1 behaves like radio buttons, with exactly the clicked user checked and
				// the node checked.
				case 1:
					for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
						mNodeItem.checkedUserNodes.get(i).isCheck = false;
					}
					mNodeItem.checkedUserNodes.get(childPosition).isCheck = true;
					mNodeItem.isCheck = true;
					break;
				case 2:
					// conType 2 toggles the clicked user outside step type 3, and the node stays
					// checked while at least one of its users is checked.
					if (mStepType != 3) {
						mNodeItem.checkedUserNodes.get(childPosition).isCheck = !mNodeItem.checkedUserNodes.get(childPosition).isCheck;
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
				// Step type 1 allows only one node across the whole screen, so every other node
				// and its users are cleared.
				case 1:
					for (int i = 0; i < mStepApply.getNodes().size(); i++) {
						if (i == mClickPosition) {
							continue;
						}
						NodeItem tmpNI = mStepApply.getNodes().get(i);
						tmpNI.isCheck = false;
						if (tmpNI.isUserEmpty()) {
							continue;
						}
						for (int j = 0; j < tmpNI.checkedUserNodes.size(); j++) {
							tmpNI.checkedUserNodes.get(j).isCheck = false;
						}
					}
					for (RegistryAuthorityAdapter a : adapters) {
						a.notifyDataSetChanged();
					}
					break;
				case 2:
					adapter.notifyDataSetChanged();
					break;
				case 3:
					// Step type 3 never leaves the node without a checked user. If two or more are
					// checked the clicked one toggles; otherwise it is set checked. For example,
					// clicking one of two checked users unchecks it and leaves one.
					int checkedCount = 0;
					for (int i = 0; i < mNodeItem.checkedUserNodes.size(); i++) {
						if (mNodeItem.checkedUserNodes.get(i).isCheck) {
							checkedCount++;
						}
					}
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

	private class InitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread, so the engine call and the image uploads do not block the
			// UI.
			mPendingBiz = mEngine.getPendingBiz();
			mPendingBiz.taskType = mSelectId;
			// Images are uploaded only for these two selected indexes; every other index goes
			// straight on to loading nodes.
			if (mSelectId == 40001007
					|| mSelectId == 40001003) {
				return dataUpload(mPendingBiz.bitmap);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Toast.makeText(mContext,
						R.string.sign_in_img_load_fail, Toast.LENGTH_LONG)
						.show();
				// Result code 1000 tells the caller that the image upload failed before the screen
				// closes.
				setResult(1000);
				finish();
				return;
			}
			mPendingBiz.showBitmap = picUrl;
			mPendingBiz.showBitmapName = mBitmapName;
			closeLoadingDialog();
			// Node loading needs the mPendingBiz that this task has just filled in, so it is
			// started only here.
			initLoadNodesTask();
		}

	}

	private class LoadNodesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The moreTimes flag makes sure the title suffix is appended only once per request
			// object, even if nodes are loaded again.
			if (!mPendingBiz.moreTimes) {
				mPendingBiz.title += (getResources()
						.getString(R.string.common_apply_title_append));
				mPendingBiz.moreTimes = true;
			}
			mStepApply = mEngine.getNextApproverList(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			closeLoadingDialog();
			// With no nodes the hint layout is shown instead of the list and the done button is
			// disabled.
			if (mStepApply == null || mStepApply.isNodeEmpty()) {
				mScrollView.setVisibility(View.GONE);
				mNoDataLayout.setVisibility(View.VISIBLE);
				mDownBtn.setEnabled(false);
			} else {
				// A single finishing node needs no choice from the user, so it is submitted
				// straight away without drawing any views.
				if (mStepApply.getNodes().size() == 1
						&& mStepApply.getNodes().get(0).isNodeFinish()) {
					mPendingBiz.checkedNodes = mStepApply.getNodes();
					applyTask();
				} else {
					addNodesView();
				}
			}
		}

	}

	private class ApplyTask extends AsyncTask<Void, Void, Void> {
		boolean isApply;

		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.loading, mContext, this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The process instance id from the loaded step is copied onto the request before it is
			// submitted.
			mPendingBiz.proInsId = mStepApply.getProInsId();
			isApply = mEngine.launchWorkFlow(mPendingBiz);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			closeLoadingDialog();
			if (isApply) {
				// The first warning string reports success and the second reports failure. The
				// activity closes with REQUESTCODE either way.
				showToast(getResources().getStringArray(R.array.warning)[0],
						mContext);
			} else {
				showToast(getResources().getStringArray(R.array.warning)[1],
						mContext);
			}
			setResult(REQUESTCODE);
			finish();
		}

	}

	/**
	 * The values are distinct powers of two, so each one is an independent bit that the done
	 * button can OR into flag and test with &.
	 */
	private static final int CHECK_TYPE_NOFNODE = 1;// 无结束节点
	private static final int CHECK_TYPE_NOPERSON = 2;// 无人
	private static final int CHECK_TYPE_NONODE = 4;// 无节点
	private static final int CHECK_TYPE_NODE = 8;// 有单个节点（节点被选中）
	private static final int CHECK_TYPE_HAVEFNODE = 32;// 有结束节点
	private static final int CHECK_TYPE_PERSON = 16;// 有人

	/**
	 * Fills the first choice of the clicked node with the employee chosen in the chooser and
	 * checks both the choice and the node. It then applies the same step-type rules as the child
	 * click listener, using mChildPosition in step type 3.
	 */
	private void refreshUI() {
		RegistryAuthorityAdapter adapter = adapters.get(mClickPosition);
		NodeItem mNodeItem = (NodeItem) adapter.getGroup(mClickPosition);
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
				if (tmpNI.isUserEmpty()) {
					continue;
				}
				for (int j = 0; j < tmpNI.checkedUserNodes.size(); j++) {
					tmpNI.checkedUserNodes.get(j).isCheck = false;
				}
			}
			for (RegistryAuthorityAdapter a : adapters) {
				a.notifyDataSetChanged();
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

	@Override
	protected void onActivityResult(int requestCode,
			int responseCode, final Intent data) {
		// Only a result of 1 from the colleague chooser is handled. It is ignored if no node has
		// been clicked or the returned employee has an empty name.
		if (requestCode == REQUESTCODE
				&& responseCode == 1) {
			if (mClickPosition < 0
					|| StringUtil.isEmpty(mEngine
							.getEmpl().getName())) {
				return;
			}
			// The employee's check flag is cleared before refreshUI copies the employee's id and
			// name into the node.
			mEngine.getEmpl().setCheck(false);
			refreshUI();
		}
	}

}
