/*
 * Parses a group command reply into a GroupInfoIQ by walking pull-parser events: the command
 * element's first attribute picks the operation, each later start tag feeds that operation's
 * branch, and the closing command element ends the parse. List replies build one Group per group
 * element and, on close, replace the group set in GroupChatManager and make TalkEngine reload
 * conversations; info and query replies fill one Group with its members; create, modify, destroy
 * and leave replies record success. Any exception yields null.
 */
package com.talrolia.ezgc.provider;

import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.GroupChatManager;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.Group;
import com.talrolia.ezgc.model.GroupInfoIQ;
import com.talrolia.ezgc.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupUpdateProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) {
		try {
			GroupInfoIQ GroupInfoIQ = new GroupInfoIQ();
			int eventType = parser.getEventType();
			List<Group> mList = new ArrayList<Group>();
			List<GroupMember> mGroupMembers = new ArrayList<GroupMember>();
			boolean done = false;
			// TYPE stays empty until the command tag is seen, so tags before it match no branch;
			// mGroup is one object that the info and query branches keep filling, while list
			// replaces it per group.
			String TYPE = "";
			Group mGroup = new Group();
			String mString = "";
			// done is never set, so the loop ends only through a return or an exception.
			while (!done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String mTag = parser.getName();
					if ("command".equals(mTag)) {

						// The operation name is read by position, not by attribute name, so it has
						// to be the command element's first attribute.
						TYPE = parser.getAttributeValue(0);
					}
					if ("list".equals(TYPE)) { // 群下载
						GroupInfoIQ.setName(TYPE);
						if ("group".equals(mTag)) {
							mGroup = new Group();
							mGroup.setMarkId(Constants.markId);
							mGroup.setDisplayName(parser.getAttributeValue("",
									"name"));
							mGroup.setDescription(parser.getAttributeValue("",
									"desc"));
							mGroup.setNotice(parser.getAttributeValue("",
									"notice"));
							mGroup.setOwner(parser.getAttributeValue("", "owner"));
							// nextText moves past the group element, so its attributes are read
							// first; a non-numeric id throws and the whole parse returns null.
							mGroup.setId(Long.parseLong(parser.nextText()));
							mGroup.setType("TYPE_NORMAL_GROUP");
							mList.add(mGroup);
						}
						break;
					} else if ("create".equals(TYPE)) { // 群创建
						GroupInfoIQ.setName(TYPE);
						if ("result".equals(mTag)) {
							int i = 0;
							try {
								i = Integer.parseInt(parser.nextText());
							} catch (Exception e) { // 非数字结果按失败处理
							}

							// Success needs the text to be exactly 1: a reply of 0, 2 or a
							// non-numeric text leaves i at a value other than 1 and sets false.
							GroupInfoIQ.setSucess(i==1);
						}
						break;
					} else if ("modify".equals(TYPE)) { // 群资料修改
						GroupInfoIQ.setName(TYPE);
						if ("result".equals(mTag)) {
							int i = 0;
							try {
								i = Integer.parseInt(parser.nextText());
							} catch (Exception e) { // 非数字结果按失败处理
							}
							GroupInfoIQ.setSucess(i==1);
						}
						break;
					} else if ("destroy".equals(TYPE)) { // 群解散
						GroupInfoIQ.setName(TYPE);

						if ("result".equals(mTag)) {
							int i = 0;
							try {
								i = Integer.parseInt(parser.nextText());
							} catch (Exception e) { // 非数字结果按失败处理
							}
							GroupInfoIQ.setSucess(i==1);
						}
						break;
					} else if ("leave".equals(TYPE)) { // 群退出
						GroupInfoIQ.setName(TYPE);
						if ("result".equals(mTag)) {
							int i = 0;
							try {
								i = Integer.parseInt(parser.nextText());
							} catch (Exception e) { // 非数字结果按失败处理
							}
							GroupInfoIQ.setSucess(i==1);
							GroupInfoIQ.setCatalogs( (byte)3);
						
						}
						break;
					} else if ("info".equals(TYPE)) { // 群组资料下载
						GroupInfoIQ.setName(TYPE);
						// This runs for every start tag of an info reply, the command tag
						// included, since TYPE is set on that same tag just before this check.
						mGroup.setMarkId(Constants.markId);
						if ("name".equals(mTag)) {
							mGroup.setDisplayName(parser.nextText());
						}
						if ("desc".equals(mTag)) {
							mGroup.setDescription(parser.nextText());
						}
						if ("notice".equals(mTag)) {
							mGroup.setNotice(parser.nextText());
						}
						if ("member".equals(mTag)) {
							GroupMember mGroupMember = new GroupMember();
							// The role is read before nextText, which takes the member text (the
							// user mark id) and moves the parser past this element.
							mString = parser.getAttributeValue(null, "role");
							mGroupMember.setRole(mString);
							EmployeesInfo em = new EmployeesInfo();
							em.setUserMarkId(parser.nextText());
							// A member whose role is owner also becomes the group owner; with
							// several owners, the last one read wins.
							if ("owner".equals(mString)) {
								mGroup.setOwner(em.getUserMarkId());
							}
							mGroup.setType("TYPE_NORMAL_GROUP");
							mGroupMember.setUserMark(em.getUserMarkId());
							mGroupMembers.add(mGroupMember);
						}
						if ("destroyed".equals(mTag)) {
							// Success is true only for the exact text true; catalogs 1, 3 and 4
							// tell destroyed, leave and kickout apart.
							GroupInfoIQ.setSucess(parser.nextText().equals(
									"true") ? true : false);
							GroupInfoIQ.setName(TYPE);
							GroupInfoIQ.setCatalogs( (byte)1);
						}
						if ("leave".equals(mTag)) {
							GroupInfoIQ.setSucess(parser.nextText().equals(
									"true") ? true : false);
							GroupInfoIQ.setName(TYPE);
							GroupInfoIQ.setCatalogs( (byte)3);
						}
						if ("kickout".equals(mTag)) {
							GroupInfoIQ.setSucess(parser.nextText().equals(
									"true") ? true : false);
							GroupInfoIQ.setName(TYPE);
							GroupInfoIQ.setCatalogs( (byte)4);
						}

						break;
					} else if ("query".equals(TYPE)) { // 群成员资料下载

						GroupInfoIQ.setName(TYPE);
						
						mGroup.setType("TYPE_NORMAL_GROUP");
						mGroup.setMarkId(Constants.markId);
						if ("name".equals(mTag)) {
							mGroup.setDisplayName(parser.nextText());
						}

						if ("desc".equals(mTag)) {
							mGroup.setDescription(parser.nextText());
						}
						
						if ("notice".equals(mTag)) {
							mGroup.setNotice(parser.nextText());
						}

						if ("member".equals(mTag)) {
							GroupMember mGroupMember = new GroupMember();
							mString = parser.getAttributeValue(null, "role");
							mGroupMember.setRole(mString);
							EmployeesInfo em = new EmployeesInfo();
							em.setUserMarkId(parser.nextText());
							if ("owner".equals(mString)) {
								mGroup.setOwner(em.getUserMarkId());
							}

							mGroupMember.setUserMark(em.getUserMarkId());
							mGroupMembers.add(mGroupMember);
						}
						break;
					}
					break;

				case XmlPullParser.END_TAG:
					String endString = parser.getName();
					if ("command".equals(endString)) {
						if ("list".equals(TYPE)) {
                           GroupChatManager groupChatManager = GroupChatManager.getInstance(null);
                           // The system groups held by GroupChatManager are appended to the
                           // downloaded ones before the list is handed over, so the new set
                           // includes them.
                           mList.addAll(groupChatManager.getmSystemList());
							
                            groupChatManager.setGroups(mList);
                          
						    TalkEngine engine = TalkEngine.getInstance(null);
                           // Conversations are reloaded only after the group set is replaced, then
                           // the download flag is raised.
                           engine.loadAllConversation();
                           engine.setDownGroup(true);
                           Log.v("tag",  "群下载完毕");
                         return GroupInfoIQ;		
						}
						if ("info".equals(TYPE)) {
							mGroup.setMembers(mGroupMembers);
							GroupInfoIQ.setGroup(mGroup);
								return GroupInfoIQ;
						}
						
						else if ("query".equals(TYPE)) {
							mGroup.setMembers(mGroupMembers);
							GroupInfoIQ.setGroup(mGroup);
						}
						
						
						return GroupInfoIQ;

					}
					break;
				}
				eventType = parser.next();
			}
			return GroupInfoIQ;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
