/*
 * Lets the user create a new group chat or view and edit an existing one, depending on whether the
 * launching intent carries a nonzero "group_GID". onCreate finds the views, fills them from the
 * group cached in GroupChatManager and registers a broadcast receiver. Saving, deleting and
 * quitting run on AsyncTasks that send a group notice through the group chat manager, tagged
 * "create", "modify", "destroy" or "leave". The outcome comes back later as a broadcast whose
 * "type" extra decides whether to open the member screen, refresh the fields or finish with result
 * 1. Field text is edited on a separate input screen and returned through onActivityResult, and
 * onPause cancels any running task.
 */
package com.talrolia.ezgc.ui;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.imofan.android.basic.Mofang;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.manager.XMPPManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupMember;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.HttpUtil;
import com.talrolia.ezgc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

public class AddGroupActivity extends BaseActivity {
	private static final String TAG = AddGroupActivity.class.getSimpleName();

    //标识增加群或编辑群
    private boolean isAddGroup;
    private GroupChatManager chatManager;
    /**
     * The group being edited, looked up by id in initData. In add mode it stays null until
     * AddGroupTask builds a new one, and refreshUI does nothing while it is null.
     */
    private Group group;
    /**
     * True when the current user's id equals the group's creator id. It relabels the quit button
     * as delete and makes QuiteGroupTask send "destroy" instead of "leave".
     */
    private boolean isCreator = false;
    /**
     * Request code for the member screen opened after a group is created. Any return with this
     * code finishes this screen with RESULT_OK and a "result" extra of true.
     */
    private static final int ADD_GROUP_MEMBER_SET = 16;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initView and initData because their listeners, toasts and manager lookups all
        // use mContext.
        mContext = this;
        setContentView(R.layout.group_detail_eidt);

        //界面控件
        initView();
        // Must follow initView, since it sets text, visibility and clickability on the views found
        // there.
        initData();
        // Paired with the unregisterReceiver in onDestroy, so the two calls must stay balanced
        // across the lifecycle.
        registerReceiver(mGroupUpdateReceiver, new IntentFilter("com.talrolia.silktalk.GROUP_NOTICE"));
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mGroupUpdateReceiver);
    }

    @Override
    protected void onPause() {
        // A task cancelled by AsyncTask.cancel(true) skips onPostExecute, so no toasts or finish
        // calls arrive after the user leaves.
        cancelTask();
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUI(mContext);
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.add_group_head);
        TextView titleText = (TextView) findViewById(R.id.add_group_title_name);
        // setUIType picks one of three title themes (0, 1 or 2). Any other value leaves the
        // layout's default drawables and colors.
        switch (setUIType()) {
            case 0:
                titleRl.setBackgroundResource(R.drawable.top);
                cancelBtn.setBackgroundResource(R.drawable.fanhui_btn);
                cancelBtn.setTextColor(getResources().getColor(R.color.white));
                titleText.setTextColor(getResources().getColor(R.color.white));
                completeBtn.setBackgroundResource(R.drawable.title_btn);
                completeBtn.setTextColor(getResources().getColor(R.color.white));
                memberBtn.setImageResource(R.drawable.group_member_icon_black);
                memberBtn.setBackgroundResource(R.drawable.title_btn);
                break;
            case 1:
                titleRl.setBackgroundResource(R.drawable.top_white);
                cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_white);
                cancelBtn.setTextColor(getResources().getColor(R.color.black));
                titleText.setTextColor(getResources().getColor(R.color.black));
                completeBtn.setBackgroundResource(R.drawable.title_btn_white);
                completeBtn.setTextColor(getResources().getColor(R.color.black));
                memberBtn.setImageResource(R.drawable.group_member_icon_white);
                memberBtn.setBackgroundResource(R.drawable.title_btn_white);
                break;
            case 2:
                titleRl.setBackgroundResource(R.drawable.top_blue);
                cancelBtn.setBackgroundResource(R.drawable.fanhui_btn_blue);
                cancelBtn.setTextColor(getResources().getColor(R.color.white));
                titleText.setTextColor(getResources().getColor(R.color.white));
                completeBtn.setBackgroundResource(R.drawable.title_btn_blue);
                completeBtn.setTextColor(getResources().getColor(R.color.white));
                memberBtn.setImageResource(R.drawable.group_member_icon_blue);
                memberBtn.setBackgroundResource(R.drawable.title_btn_blue);
                break;
        }
    }

    private ImageButton memberBtn;
    private TextView groupName;
    private TextView groupAnnouncement;
    private TextView groupDesc;
    private ImageView imgName;
    private ImageView imgNote;
    private ImageView imgDes;
    private LinearLayout group_name_layout;
    private LinearLayout group_note_layout;
    private LinearLayout group_des_layout;
    private Button mQuitGroupBtn;
    /**
     * Also assigns completeBtn and cancelBtn, which onResume styles, so onCreate must run before
     * onResume as the lifecycle guarantees.
     */
    private void initView() {
        imgName = (ImageView) findViewById(R.id.img_group_name);
        imgNote = (ImageView) findViewById(R.id.img_group_announcement);
        imgDes = (ImageView) findViewById(R.id.img_group_description);
        groupName = (TextView) findViewById(R.id.add_group_name);
        groupAnnouncement = (TextView) findViewById(R.id.add_group_announcement);
        groupDesc = (TextView) findViewById(R.id.add_group_description);
        group_name_layout = (LinearLayout) findViewById(R.id.group_name_layout);
        group_note_layout = (LinearLayout) findViewById(R.id.group_announcement_layout);
        group_des_layout = (LinearLayout) findViewById(R.id.group_description_layout);
        group_name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row opens editInput with its own request code from COMMON_INPUT_ID_LIST and
				// the current text. This lets onActivityResult route the returned text to the
				// matching TextView.
				editInput(Constants.COMMON_INPUT_ID_LIST[0], getResources().getString(R.string.group_name), 100, groupName.getText().toString());
			}
        });
        group_note_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editInput(Constants.COMMON_INPUT_ID_LIST[1], getResources().getString(R.string.group_notes), 256, groupAnnouncement.getText().toString());
			}
        });
        group_des_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editInput(Constants.COMMON_INPUT_ID_LIST[2], getResources().getString(R.string.group_remark), 256, groupDesc.getText().toString());
			}
        });

        completeBtn = (Button) findViewById(R.id.add_group_complete);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Debounce: a click within 3000 ms of the last accepted one is ignored. firstTime
            	// starts at 0, so the first click always passes. For example, if a click is
            	// accepted at 10000, a click at 12500 (difference 2500) is dropped and one at
            	// 13001 is accepted.
            	long secondTime = System.currentTimeMillis();
        		if (secondTime - firstTime > 3000) {
        			firstTime = System.currentTimeMillis();
        		
        			// Blocks only when the network is down and the online state code is 3 at the
        			// same time. funcSaveGroupInfo applies its own checks for the other cases.
        			if(!HttpUtil.isNetWorkConnected(mContext)&&Constants.onLine_states_code == 3) {
        				showToast(R.string.offline_line_per, mContext);
        			}else {
        				funcSaveGroupInfo();
        			}
        		}
            }
        });
        
        cancelBtn = (Button) findViewById(R.id.add_group_return);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// In add mode this button just leaves with result 0. In edit mode it doubles as
            	// the save action, because completeBtn is hidden there.
            	if (isAddGroup) {
            		setResult(0);
    				finish();
            	} else {
            		funcSaveGroupInfo();
            	}
            }
        });

        memberBtn = (ImageButton) findViewById(R.id.group_member);
        memberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Before opening the member list, rejects a name equal to that of another group
            	// created by the current user. Groups with empty names are skipped, and the
            	// current group is excluded by id.
            	List<Group> groups = mEngine.getGroupChatManager().getGroupList();
        		if(groups != null) {
        			for (Group gp : groups) {
						if (gp.getCreatorUserId() == mEngine.getUser().getUserId() && gp.getId() != group.getId()) {
							if(StringUtil.isEmpty(gp.getDisplayName())){
								continue;
							}else if(gp.getDisplayName().equals(groupName.getText().toString())){
								showToast(R.string.repeat_group, mContext);
								return;
							}
		    			}
        			}
        		}
        		// Hands the current, possibly unsaved field text to the member screen, along with
        		// the "update" flag.
        		Intent intent = new Intent(mContext, GroupMembersActivity.class);
        		intent.putExtra("groupID", group.getId());
        		intent.putExtra("groupName", groupName.getText().toString());
        		intent.putExtra("groupNocice", groupAnnouncement.getText().toString());
        		intent.putExtra("groupDesc", groupDesc.getText().toString());
        		intent.putExtra("update", true);
        		startActivityForResult(intent, 48);
            }
        });

        mQuitGroupBtn = (Button) findViewById(R.id.quit);
        mQuitGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// This first check shows a toast only when the network is down and the state code
            	// is 3. The dialog's OK button checks again with the stricter condition, connected
            	// and code not 3. For example, a connected device with code 3 gets past here but
            	// sees the offline toast when OK is tapped.
            	if(!HttpUtil.isNetWorkConnected(mContext) && Constants.onLine_states_code ==3) {
    				showToast(R.string.network_disconnected, mContext);
    			}else {
    				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    				builder.setMessage(isCreator?R.string.sure_delete_group:R.string.sure_quit_group).setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    						if(HttpUtil.isNetWorkConnected(mContext) && Constants.onLine_states_code != 3) {
    							// A new QuiteGroupTask starts only when isRunning reports the
    							// previous one is not running, so repeated taps do not send a
    							// second notice.
    							if (!isRunning(quiteGroupTask)) {
    								quiteGroupTask = new QuiteGroupTask();
    								quiteGroupTask.execute();
    							}
    						}else {
    							showToast(R.string.offline_line_per, mContext);
    						}
    					}
    				}).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}).show();
    			}
            }
        });
    }
    
    private void initData(){
    	// 0 is both the default for a missing extra and the value that selects create mode.
    	long groupID = getIntent().getLongExtra("group_GID", 0);
        isAddGroup = groupID == 0;
        chatManager = GroupChatManager.getInstance(mContext);
        TalkEngine engine = TalkEngine.getInstance(mContext);
    	User user = engine.getUser();
    	Mofang.onResume(this,"群信息(1-1-2-1)");
        if (isAddGroup) {
    		cancelBtn.setText(R.string.back_btn);
    	} else {
    		cancelBtn.setText(R.string.user_info_complete);
    	}
    	if (!isAddGroup) { //编辑群
    		// If the id is not in the manager's map, group stays null and all of the edit-mode
    		// setup below is skipped.
    		group = chatManager.getIdGroupMap().get(groupID);
    		if(group != null) {
    			// For a system group, the quit button is hidden and the return button is relabeled
    			// back.
    			if ("TYPE_SYSTEM_GROUP".equals(group.getType())) {
        			mQuitGroupBtn.setVisibility(View.GONE);
        			cancelBtn.setText(R.string.back_btn);
    			}
    			groupName.setText(group.getDisplayName());
    			refreshUI();
    			// The creator keeps the rows editable and gets a delete label. Non-creators get
    			// read-only rows with the edit icons hidden. In both cases completeBtn is hidden,
    			// so edits are saved through the return button.
    			isCreator = user.getUserId() == group.getCreatorUserId() ? true :false;
    			if(isCreator){
    				mQuitGroupBtn.setText(R.string.delete_group);
    				completeBtn.setVisibility(View.GONE);
    			}else{
    				completeBtn.setVisibility(View.GONE);
    				imgName.setVisibility(View.GONE);
    				imgNote.setVisibility(View.GONE);
    				imgDes.setVisibility(View.GONE);
    				group_name_layout.setClickable(false);
    				group_note_layout.setClickable(false);
    				group_des_layout.setClickable(false);
    			}
    		}
    	} else { //新增群
    		Mofang.onResume(this,"新增群页面(1-1-2-2)");
            // No member button in add mode. Members are chosen after creation is confirmed by the
            // "info" broadcast.
            memberBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.VISIBLE);
            completeBtn.setText(R.string.next);
            
            //群信息全部放开
            imgName.setVisibility(View.VISIBLE);
			imgNote.setVisibility(View.VISIBLE);
			imgDes.setVisibility(View.VISIBLE);
			group_name_layout.setClickable(true);
			group_note_layout.setClickable(true);
			group_des_layout.setClickable(true);
            
            mQuitGroupBtn.setVisibility(View.GONE);
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result of 1 from the input screen carries the text in "common_input_content", and the
        // request code picks which field receives it.
        if (resultCode == 1) {
            String content = intent.getStringExtra("common_input_content");
            if (requestCode == Constants.COMMON_INPUT_ID_LIST[0]) {
                groupName.setText(content);
            }
            if (requestCode == Constants.COMMON_INPUT_ID_LIST[1]) {
                groupAnnouncement.setText(content);
            }
            if (requestCode == Constants.COMMON_INPUT_ID_LIST[2]) {
                groupDesc.setText(content);
            }
        } else if(resultCode == 1){
        	finish();
        }
        // Checked regardless of the result code, so any return from the post-creation member
        // screen ends this one with RESULT_OK.
        if(requestCode == ADD_GROUP_MEMBER_SET) {
        	Intent mIntent = new Intent();
			mIntent.putExtra("result", true);
			setResult(RESULT_OK, mIntent);
			finish();
        }
    }

	BroadcastReceiver mGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for every broadcast on this action, so a progress dialog is closed even for
			// types not handled below.
			closeProgressDialog();
			String type = intent.getStringExtra("type");
			Long groupID = intent.getLongExtra("groupID", 0);
			byte catalogs = intent.getByteExtra("catalogs", (byte)0);
			if("info".equals(type)){
				// In add mode, an "info" broadcast with catalogs 0 is taken as confirmation of
				// creation. It opens the member screen for the new group's id.
				if(isAddGroup && catalogs == 0){
					Intent setGroupMemberIntent = new Intent(mContext, GroupMembersActivity.class);
					setGroupMemberIntent.putExtra("groupID", groupID);
					AddGroupActivity.this.startActivityForResult(setGroupMemberIntent, ADD_GROUP_MEMBER_SET);
				}
			}else if("query".equals(type)){
				refreshUI();
			}else if("destroy".equals(type)){
				// Both "destroy" and "leave" remove the conversation keyed by the group id's
				// decimal string, then finish with result 1.
				mEngine.deleteConversation(groupID.toString());
				AddGroupActivity.this.setResult(1);
				finish();
			}else if("leave".equals(type)){
				mEngine.deleteConversation(groupID.toString());
				AddGroupActivity.this.setResult(1);
				finish();
			}else if("modify".equals(type)){
				AddGroupActivity.this.setResult(1);
				finish();
			}
		}
	};

    private void refreshUI() {
    	if(group != null) {
    		groupName.setText(group.getDisplayName());
    		groupAnnouncement.setText(group.getNotice());
    		groupDesc.setText(group.getDescription());
    	}
    }
    
    /**
     * Checks run in this order: offline while adding shows a toast; a name that is empty after
     * trimming shows groupname_is_null (for example "   "); network down or state code 3 finishes
     * without sending anything; otherwise AddGroupTask starts unless one is already running.
     */
    private void funcSaveGroupInfo() {
		if (Constants.onLine_states_code == 3 && isAddGroup) {
			Toast.makeText(mContext, R.string.toast_offline, Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(groupName.getText().toString().trim())) {
			showToast(R.string.groupname_is_null, mContext);
		} else if (!HttpUtil.isNetWorkConnected(mContext) || Constants.onLine_states_code == 3) {
			finish();
		} else {
			if (!isRunning(addGroupTask)) {
				addGroupTask = new AddGroupTask();
				addGroupTask.execute();
			}
		}
	}

    private AddGroupTask addGroupTask;
    private QuiteGroupTask quiteGroupTask;

	/**
	 * Checks for a name clash, then sends a "create" notice for a new group or a "modify" notice
	 * for a changed one. The final confirmation arrives later through mGroupUpdateReceiver, not in
	 * onPostExecute.
	 */
	class AddGroupTask extends AsyncTask<Void, Void, Boolean> {
    	/**
    	 * Set when a name clash stops the task. onPostExecute reads it to choose which toast to
    	 * show.
    	 */
    	boolean isEisxtGroupName ;
    	
        @Override
        protected void onPreExecute() {
            // Closed in onPostExecute, or earlier by the broadcast receiver.
            showProgressDialog(R.string.create_group_ing, mContext, this,true);
        }

        @Override
        protected Boolean doInBackground(Void... args) {
        	boolean result;
        	User user = mEngine.getUser();
    		List<Group> groups = mEngine.getGroupChatManager().getGroupList();
    		// In add mode, the name is compared against every group's display name. In edit mode,
    		// it is compared only against other groups created by the current user. A match
    		// returns false with the clash flag set.
    		if(groups != null) {
    			//判断群名是否被占用
    			for (Group gp : groups) {
					if (isAddGroup) {
						Log.v("tag", "gp.getDisplayName()："+(gp.getDisplayName() == null ? 0 : gp.getDisplayName().length())+" groupName.getText().toString()):"+groupName.getText().toString().length());
						if(groupName.getText().toString().equals(gp.getDisplayName())){
							isEisxtGroupName = true;
							return false;
	 					}
					} else {
						Log.v("tag", "修改群");
						if (gp.getCreatorUserId() == mEngine.getUser().getUserId() && gp.getId() != group.getId()) {
							if(groupName.getText().toString().equals(gp.getDisplayName())){
								isEisxtGroupName = true;
								return false;
							}
		    			}
					}
    			}
    		}
        	if (isAddGroup) {
        		try {
        			// The new group holds the XML-escaped field text and one member: the current
        			// user with role "owner". The employee id is the user id, and the ext number
        			// is the user name.
        			group = new Group();
        			group.setDisplayName(StringUtils.escapeForXML(groupName.getText().toString()));
        			group.setNotice(StringUtils.escapeForXML(groupAnnouncement.getText().toString()));
        			group.setDescription(StringUtils.escapeForXML(groupDesc.getText().toString()));
        			
        			List<GroupMember> members = new ArrayList<GroupMember>();
        			GroupMember member = new GroupMember();
        			long userId = user.getUserId();
        			EmployeesInfo employee = new EmployeesInfo();
        			employee.setId(userId);
        			employee.setExtNumber(user.getUserName());
        			member.setEmployee(employee);
        			member.setRole("owner");
        			members.add(member);
        			
        			group.setMembers(members);

        			result = true;
        		} catch (Exception e) {
        			e.printStackTrace();
                	return false;
        		}
        		try {
                	Log.v("tag", "=================:");
                	Log.e("tag","XMPPManager.isConnected():========="+XMPPManager.isConnected());
        			// A true result only means the send did not throw; the group exists once the
        			// "info" broadcast arrives. An XMPPException makes the result false.
        			mEngine.getGroupChatManager().sendNoticeCreateGroupMsg("create", "grouptalk"+ "." + "im.example",
        					Constants.markId+"@"+"im.example", group);
        		} catch (XMPPException e) {
        			e.printStackTrace();
        			return false;
        		}
        	} else {
        		String groupNames = groupName.getText().toString();
                String groupNoice = groupAnnouncement.getText().toString();
                String groupDescs = groupDesc.getText().toString();
                String tempName ;
                String tempNoice;
                String tempDesc;
                
                // Null stored values are compared as empty strings, so an untouched empty field
                // counts as unchanged. For example, notice null and field "" match.
                if(group.getDisplayName() == null){
                	tempName = "";
                }else{
                	tempName = group.getDisplayName();
                }
                if(group.getNotice() == null){
                	tempNoice = "";
                }else{
                	tempNoice = group.getNotice();
                }
                if(group.getDescription() == null){
                	tempDesc = "";
                }else{
                	tempDesc = group.getDescription();
                }
                // If all three fields match, the activity finishes without sending a notice.
                if(groupNames.equals(tempName) && groupNoice.equals(tempNoice) && groupDescs.equals(tempDesc)){
                	finish();
                }else{
                	Log.e("tag", "名字修改群");
                	group.setDisplayName(StringUtils.escapeForXML(groupName.getText().toString()));
                	group.setNotice(StringUtils.escapeForXML(groupAnnouncement.getText().toString()));
                	group.setDescription(StringUtils.escapeForXML(groupDesc.getText().toString()));
                	try {
                    	// An XMPPException here is only logged, and the task still returns true.
                    	mEngine.getGroupChatManager().sendNoticeCreateGroupMsg("modify", group.getId()+"@"+ "grouptalk" + "." + "im.example",
						Constants.markId+"@"+"im.example", group);
                	} catch (XMPPException e) {
                		e.printStackTrace();
                	}
                }
        		result = true;
        	}
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            closeProgressDialog();
            if(isEisxtGroupName){
            	showToast(R.string.repeat_group, mContext);
            }
        	// Finishes when the network is down or the state code is 3, even after a successful
        	// send.
        	if (!HttpUtil.isNetWorkConnected(mContext) || Constants.onLine_states_code == 3) {
				finish();
			}
        	// A failure toast appears when XMPP is disconnected, or when the task failed for a
        	// reason other than a name clash. After a successful online send nothing happens here,
        	// and the screen waits for the broadcast.
        	if (!XMPPManager.isConnected() || (!result && !isEisxtGroupName)) {
        		showToast(R.string.net_fial_not_need_relogin, mContext);
			}
        }
    }

    /**
     * Sends "destroy" when the user is the creator and "leave" otherwise, addressed by the group
     * id. It returns false only when the send throws. The finish itself comes from the "destroy"
     * or "leave" broadcast.
     */
    class QuiteGroupTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... args) {
        	if(isCreator){
        		try {
        			mEngine.getGroupChatManager().sendNoticeCreateGroupMsg("destroy", group.getId()+"@"+ "grouptalk" + "." + "im.example",
        					Constants.markId+"@"+"im.example", group);
				} catch (XMPPException e) {
					e.printStackTrace();
					return false;
				}
        	}else{
        		try {
        			mEngine.getGroupChatManager().sendNoticeCreateGroupMsg("leave", group.getId()+"@"+ "grouptalk" + "." + "im.example",
        					Constants.markId+"@"+"im.example", group);
				} catch (XMPPException e) {
					e.printStackTrace();
					return false;
				}
        	}
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	
        	// Boolean.FALSE.equals treats a null result as success without unboxing it, so the
        	// failure toast appears only after a thrown XMPPException.
        	if (!HttpUtil.isNetWorkConnected(mContext) || Constants.onLine_states_code == 3) {
        		showToast(R.string.offline_line_per, mContext);
			} else if (Boolean.FALSE.equals(result)) {
				showToast(R.string.net_fial_not_need_relogin, mContext);
			}
        }
    }

    /**
     * Only tasks in the RUNNING state are cancelled and cleared. A pending or finished task keeps
     * its reference, and the isRunning checks decide whether to start a new one.
     */
    public void cancelTask(){
        if (addGroupTask != null && addGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            addGroupTask.cancel(true);
            addGroupTask = null;
        }
        if (quiteGroupTask != null && quiteGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            quiteGroupTask.cancel(true);
            quiteGroupTask = null;
        }
    }

    /**
     * Time in milliseconds of the last accepted complete-button click, used by the 3000 ms
     * debounce. It is 0 until the first click.
     */
    private long firstTime;
    private Button completeBtn;
    private Button cancelBtn;
}
