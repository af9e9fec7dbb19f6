package com.talrolia.ezgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talrolia.ezgc.model.AddressInfo;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.ClientCompany;
import com.talrolia.ezgc.model.ClientInfo;
import com.talrolia.ezgc.model.ClientQueryInfo;
import com.talrolia.ezgc.model.EnterpriseQueryInfo;
import com.talrolia.ezgc.model.MeetingMember;
import com.talrolia.ezgc.model.SignInCommentInfo;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.ui.ChangeClientActivity;
import com.talrolia.ezgc.ui.ContactInfoActivity;
import com.talrolia.ezgc.ui.ContactUnderClientActivity;
import com.talrolia.ezgc.ui.CustomersActivity;
import com.talrolia.ezgc.ui.ImScreensTest;
import com.talrolia.ezgc.ui.ScanLinkmanActivity;
import com.talrolia.ezgc.ui.SelectVisitPlanActivity;
import com.talrolia.ezgc.ui.VcardActivity;
import com.talrolia.ezgc.ui.VisitRecordActivity;
import com.talrolia.ezgc.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.State;

/** The CRM, calling and phone-conference jobs through TalkEngine as the screens call it, against the replacement backend, after a login as 8002 李娜. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {
	private Backend backend;
	private Application app;
	private TalkEngine engine;

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
		TalkEngine.clearInstance(app);
		engine = TalkEngine.getInstance(app);
		// what LoginActivity sets before LoginTasksActivity2 logs in
		Constants.COMPANY_NUMBER = "888";
		Constants.USER_NAME_VALUE = "8002";
		Constants.PASSWORD_VALUE = "123456";
		assertTrue(engine.login("888", "8002", "123456"));
	}

	@After
	public void stop() {
		engine.getEServerNetwork().close();
		backend.stop();
		Constants.crmActivity = null;
	}

	/** A customer is added, found, viewed; a linkman is added under it and listed; deleting it is refused while the linkman stands. */
	@Test
	public void customerWithLinkmanIsAddedAndListed() throws Exception {
		AddressInfo address = new AddressInfo();
		address.setAddress("上海市徐汇区五号");
		address.setLat(31.19);
		address.setLon(121.43);
		assertTrue(engine.saveCustomer("东海电子", "021-66660001", engine.getUser().getVasUserId(), "", Arrays.asList(address)));
		String cusId = engine.getCusId();
		assertFalse(engine.saveCustomer("东海电子", "", engine.getUser().getVasUserId(), "", new ArrayList<AddressInfo>()));
		assertEquals(app.getString(R.string.crm_client_add_lose_text), PreferencesUtil.getInstance(app).openXML(Constants.markId, "config").getString("cause", ""));
		// the "mine" tab is the synced local list; the others page through the server
		engine.synClientCompany(0);
		assertTrue(names(engine.getMineClientCompany()).contains("东海电子"));
		List<EnterpriseQueryInfo> found = engine.getEnterpriseQuery("", "", 1, 20, "东海", 0);
		assertEquals(1, found.size());
		EnterpriseQueryInfo customer = found.get(0);
		assertEquals(cusId, String.valueOf(customer.getEnterpriseId()));
		assertEquals(3, customer.getRelLevel()); // the owner may edit it

		assertEquals("重要客户", engine.getLinkmanType().get(0).getGroupName());
		Map<String, String> linkman = new HashMap<String, String>();
		linkman.put("clientId", "");
		linkman.put("clientName", "钱多");
		linkman.put("clientFirstCall", "13911112222");
		linkman.put("clientStation", "经理");
		linkman.put("clientCode", "");
		linkman.put("cusName", "东海电子");
		linkman.put("cusId", cusId);
		linkman.put("clientNickName", "");
		linkman.put("clientEmail", "");
		linkman.put("clientFax", "");
		linkman.put("clientDeptName", "");
		linkman.put("partitionId", "1");
		assertTrue(engine.saveLinkman(linkman));

		engine.synClients();
		assertEquals("钱多", engine.getClientByCompanyId(customer.getEnterpriseId()).get(0).getName());
		EnterpriseQueryInfo view = engine.getCustomerInfo(customer.getEnterpriseId(), customer.getEmployeeId());
		assertEquals("上海市徐汇区五号", view.getAddressInfoList().get(0).getAddress());
		List<ClientQueryInfo> linkmen = engine.getClientQuery(customer.getEnterpriseId(), customer.getEmployeeId());
		assertEquals(1, linkmen.size());
		assertEquals("钱多", linkmen.get(0).getClientName());
		ClientInfo saved = engine.getClientInfo(linkmen.get(0).getClientid(), 0);
		assertEquals("13911112222", saved.getMainNumber());
		assertEquals(1, engine.deleteCustomer(cusId, String.valueOf(customer.getEmployeeId())));
	}

	private static List<String> names(List<ClientCompany> companies) {
		List<String> names = new ArrayList<String>();
		for (ClientCompany c : companies) {
			names.add(c.getCusName());
		}
		return names;
	}

	/** An opportunity is added with the dictionaries, phases, products and linkmen the form offers, listed, viewed, edited and deleted. */
	@Test
	public void opportunityIsAddedViewedEditedAndDeleted() {
		assertEquals("60%", engine.getDictList(32, 0).get(1).getName());
		assertEquals("展会", engine.getDictList(31, 0).get(2).getName());
		assertEquals("方案报价", engine.getMomentList().get(2).getName());
		assertEquals("赵敏", engine.getLinkManList(1).get(0).getName());
		assertEquals(3, engine.getFabricList("", "").size());
		long bizId = addBusiness();
		Business view = engine.getCheckBusiness((int) bizId);
		assertEquals("企业总机,电话会议", view.getProName());
		assertEquals("初步接触", view.getPhaName());
		assertEquals("30%", view.getFeasibility());
		view.setBizId(bizId);
		view.setCId(1);
		view.setPhaStr("2");
		assertTrue(engine.alterSale(view));
		assertEquals("需求确认", engine.getCheckBusiness((int) bizId).getPhaName());

		assertTrue(engine.deleteBusiness(bizId, 1));
		assertTrue(engine.getBusinessList("总机", "", "1", "", "", "", 1, 20).isEmpty());
	}

	private long addBusiness() {
		Business biz = new Business();
		biz.setSubject("年度总机");
		biz.setCId(1);
		biz.setVolume("50000");
		biz.setPhaStr("1");
		biz.setStaStr("2");
		biz.setLinkIds("1");
		biz.setFeasibilityId(4);
		biz.setSourceId(1);
		biz.setProductIds("1,2");
		assertTrue(engine.saveSale(biz));
		List<Business> list = engine.getBusinessList("总机", "", "1", "", "", "", 1, 20);
		assertEquals(1, list.size());
		assertEquals("华东贸易公司", list.get(0).getCName());
		return list.get(0).getBizId();
	}

	/** The refusal code that the delete screens read. */
	private int errorType() {
		return PreferencesUtil.getInstance(app).getInt("errorType", 0);
	}

	/** A visit plan is added, listed, viewed, edited, commented, a record related to it; it can't be deleted while related. */
	@Test
	public void visitPlanIsAddedViewedCommentedRelatedAndDeleted() {
		long planId = addPlan();
		Visit plan = engine.getVisitPlan(planId, 0);
		assertEquals("华东贸易公司", plan.getcName());
		assertEquals("赵敏", plan.getLinkNames());
		plan.setId(planId);
		plan.setContent("带样机和报价单");
		assertTrue(engine.updateVisitPlan(plan, 0));
		assertEquals("带样机和报价单", engine.getVisitPlan(planId, 0).getContent());

		for (String text : new String[] { "一", "二", "三", "四" }) {
			assertTrue(engine.savaVisitComment(4, planId, text, plan.getOaUserId()));
		}
		List<SignInCommentInfo> comments = engine.queryVisitComment(4, planId, 1, 20);
		assertEquals(4, comments.size());
		assertEquals("四", comments.get(3).getContent());

		long recordId = addRecord(0, 0);
		List<Visit> free = engine.queryRelateRecordList(planId, engine.getUser().getVasUserId(), 1, 0, 0, "", "", "", 1, 20);
		assertEquals(recordId, free.get(0).getId());
		assertTrue(engine.onRelateRecord(planId, engine.getUser().getUserId(), engine.getUser().getVasUserId(), String.valueOf(recordId)));
		assertEquals(1, engine.getVisitPlan(planId, 0).getRelateCount());
		// a plan with a record is done: VisitPlanCheckActivity shows status 3 and above as "已执行"
		assertEquals(3, engine.getVisitPlan(planId, 0).getStatus());
		assertFalse(engine.deleteVisitPlan(planId));
		assertEquals(1, errorType());
		assertTrue(engine.offRelateRecord(planId, engine.getUser().getUserId(), String.valueOf(recordId)));
		assertTrue(engine.deleteVisitPlan(planId));
		assertTrue(engine.getVisitPlanList("", "", "", "1", 1, 20).isEmpty());
	}

	/** A visit record made from a plan moves its opportunity on, is viewed with its plan, edited, commented; it is deleted once off the plan, and by its owner only. */
	@Test
	public void visitRecordIsAddedViewedCommentedRelatedAndDeleted() {
		long bizId = addBusiness();
		long planId = addPlan();
		assertEquals(planId, engine.queryRelatePlanList(0, engine.getUser().getUserId(), 1, 0, 0, "", "", "", 1, 20).get(0).getId());
		assertTrue(engine.getVisitPlan(planId, 0).getStatus() < 3);
		long recordId = addRecord(planId, bizId);
		assertEquals(3, engine.getVisitPlan(planId, 0).getStatus());
		assertEquals("方案报价", engine.getCheckBusiness((int) bizId).getPhaName());
		assertFalse(engine.deleteBusiness(bizId, 1));
		assertEquals(1, errorType());
		Visit record = engine.getVisitRecord(recordId);
		assertEquals(planId, record.getPlanId());
		assertEquals("上门演示", record.getpSubject());
		record.setId(recordId);
		record.setContent("客户要求再降价");
		assertTrue(engine.saveVisitRecord(record));
		assertEquals("客户要求再降价", engine.getVisitRecord(recordId).getContent());

		assertTrue(engine.savaVisitComment(2, recordId, "跟进报价", record.getEmpId()));
		assertEquals("李娜", engine.queryVisitComment(2, recordId, 1, 20).get(0).getComName());
		assertFalse(engine.deleteVisitRecord(recordId));
		assertEquals(1, errorType());
		assertTrue(engine.offRelateRecord(planId, engine.getUser().getUserId(), String.valueOf(recordId)));
		JsonObject row = backend.state.find("crmRecords", "recordId", recordId);
		row.addProperty("employeeId", "201"); // 张伟's
		assertFalse(engine.deleteVisitRecord(recordId));
		assertEquals(2, errorType());
		row.addProperty("employeeId", "202");
		assertTrue(engine.deleteVisitRecord(recordId));
		assertTrue(engine.getVisitRecordList("", "", "", "1", 1, 20).isEmpty());
	}

	private long addPlan() {
		Visit plan = new Visit(engine.getUser().getTrueName());
		plan.setSubject("上门演示");
		plan.setDateTime("2026-12-20 10:00");
		plan.setcId(1);
		plan.setLinkIds("1");
		plan.setMethId(1);
		plan.setContent("带样机");
		assertTrue(engine.saveVisitPlan(plan));
		List<Visit> plans = engine.getVisitPlanList("", "", "演示", "1", 1, 20);
		assertEquals(1, plans.size());
		return plans.get(0).getId();
	}

	private long addRecord(long planId, long bizId) {
		Visit record = new Visit(engine.getUser().getTrueName());
		record.setType((byte) 1);
		record.setPlanId(planId);
		record.setSubject("演示完成");
		record.setDateTime("2026-12-20 11:00");
		record.setcId(1);
		record.setBizId(bizId);
		record.setPhaId(bizId > 0 ? "3" : "");
		record.setLinkIds("1");
		record.setMethId(1);
		record.setContent("客户满意");
		assertTrue(engine.saveVisitRecord(record));
		List<Visit> records = engine.getVisitRecordList("", "", "", "1", 1, 20);
		assertEquals(1, records.size());
		return records.get(0).getId();
	}

	/** A visit plan saved with no linkman chosen keeps no linkman, not the text "null". */
	@Test
	public void visitPlanWithoutLinkmanIsSavedWithoutOne() {
		Visit plan = new Visit(engine.getUser().getTrueName());
		plan.setSubject("电话回访");
		plan.setDateTime("2026-12-21 10:00");
		plan.setcId(1);
		plan.setMethId(1);
		plan.setContent("确认到货");
		assertTrue(engine.saveVisitPlan(plan));
		List<Visit> plans = engine.getVisitPlanList("", "", "回访", "1", 1, 20);
		assertEquals("", engine.getVisitPlan(plans.get(0).getId(), 0).getLinkIds());
	}

	/** A visit record saved with no linkman and no follow-up tactic keeps neither, not the text "null". */
	@Test
	public void visitRecordWithoutLinkmanOrTacticIsSavedWithoutThem() {
		Visit record = new Visit(engine.getUser().getTrueName());
		record.setType((byte) 1);
		record.setSubject("电话回访");
		record.setDateTime("2026-12-21 11:00");
		record.setcId(1);
		record.setMethId(1);
		record.setContent("客户已收货");
		assertTrue(engine.saveVisitRecord(record));
		Visit saved = engine.getVisitRecord(engine.getVisitRecordList("", "", "", "1", 1, 20).get(0).getId());
		assertEquals("", saved.getLinkIds());
		assertEquals("", saved.getFlowTactics());
	}

	/** A phone conference with a colleague and a temporary number is set up and started now. */
	@Test
	public void phoneConferenceStartsWithChosenMembers() {
		assertTrue(engine.validDateAction(1));
		assertTrue(engine.tempMemberValidate("13712345678"));
		MeetingMember colleague = new MeetingMember();
		colleague.memberType = 1;
		colleague.number = "13800000001";
		colleague.memberVasId = 201;
		MeetingMember temp = new MeetingMember();
		temp.memberType = 3;
		temp.number = "13712345678";
		temp.memberId = 99;
		MeetingMember[] members = engine.listMembers2Array(new ArrayList<MeetingMember>(Arrays.asList(colleague, temp)));
		String preId = engine.getPreId(members, 1, "", "1234");
		assertNotNull(preId);
		assertFalse(engine.startConference(preId));
		assertTrue(engine.sendMembers(members, (byte) 1, preId));
		assertTrue(engine.startConference(preId));
		JsonObject meeting = backend.state.find("conferences", "preId", preId);
		assertEquals("started", State.str(meeting, "status"));
		assertEquals("3,13712345678,1,0", String.join(",", State.str(meeting.getAsJsonArray("members").get(1).getAsJsonObject(), "memberType"),
				State.str(meeting.getAsJsonArray("members").get(1).getAsJsonObject(), "number"), "1",
				State.str(meeting.getAsJsonArray("members").get(1).getAsJsonObject(), "id")));
	}

	/** A scanned card becomes a new customer with its linkman; the same card again is refused. */
	@Test
	public void scannedCardBecomesCustomerAndLinkman() {
		VCardBean card = new VCardBean();
		card.setName("周扬");
		card.setPosition(new ArrayList<String>(Arrays.asList("总监")));
		card.setNumber(new ArrayList<String>(Arrays.asList("13955556666", "02166667777")));
		card.setEmail(new ArrayList<String>(Arrays.asList("zhouyang@example.com")));
		card.setFax(new ArrayList<String>());
		card.setCompanyName(new ArrayList<String>(Arrays.asList("南方建材")));
		card.setCompanyAddress(new ArrayList<String>(Arrays.asList("广州市天河区六号")));
		card.setCompanyUrl(new ArrayList<String>());
		// the scan form sets no notes: the linkman's interest stays empty
		assertTrue(engine.saveCard(card));
		assertEquals("", State.str(backend.state.find("clients", "name", "周扬"), "interest"));
		EnterpriseQueryInfo customer = engine.getEnterpriseQuery("", "", 1, 20, "南方建材", 1).get(0);
		ClientQueryInfo linkman = engine.getClientQuery(customer.getEnterpriseId(), customer.getEmployeeId()).get(0);
		assertEquals("周扬", linkman.getClientName());
		assertEquals("02166667777", linkman.getOfficePhone());
		assertFalse(engine.saveCard(card));
	}

	/** A card with four titles shows its first three, and its phone too. */
	@Test
	public void aCardWithFourTitlesStillShowsItsPhone() {
		VCardBean card = new VCardBean();
		card.setName("周扬");
		card.setPosition(new ArrayList<String>(Arrays.asList("总监", "经理", "主管", "顾问")));
		card.setNumber(new ArrayList<String>(Arrays.asList("13955556666")));
		engine.setVCardBean(card);
		Activity form = Robolectric.buildActivity(ScanLinkmanActivity.class).setup().get();
		ViewGroup phones = form.findViewById(R.id.scan_edit_linkman_phone_view);
		assertEquals("13955556666", ((EditText) phones.getChildAt(0).findViewById(R.id.scan_edit_linkman_content_edit)).getText().toString());
	}

	/** The customers screen, once closed, no longer listens for the lists' refresh. */
	@Test
	public void customersScreenClosedListensNoMore() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16)).setup().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("001")).isEmpty());
	}

	/** The card scan: VcardActivity posts the card's picture to the card reader, whose vCard (from the card's QR code) opens the form; a picture without one fails. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedCardIsReadFromItsPicture() throws Exception {
		Activity scan = Robolectric.buildActivity(VcardActivity.class, new Intent().putExtra("img_vcard", card("BEGIN:VCARD\nVERSION:3.0\n"
				+ "FN:陈晓明\nORG:东方软件有限公司\nTITLE:销售总监\nTEL;TYPE=CELL:13912345678\nEND:VCARD"))).setup().get();
		assertEquals(ScanLinkmanActivity.class.getName(), next(scan).getComponent().getClassName());
		assertEquals("陈晓明", engine.getVCardBean().getName());
		assertEquals("东方软件有限公司", engine.getVCardBean().getCompanyName().get(0));
		Activity none = Robolectric.buildActivity(VcardActivity.class, new Intent().putExtra("img_vcard", card(null))).setup().get();
		assertNull(next(none));
		assertEquals(app.getString(R.string.scan_notice_fail), ShadowToast.getTextOfLatestToast());
	}

	/** A card's picture, with a QR code holding the text when there is one. */
	private String card(String qr) throws Exception {
		Bitmap card = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		card.eraseColor(Color.WHITE);
		if (qr != null) {
			BitMatrix code = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, 440, 440,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					card.setPixel(500 + x, 50 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File f = new File(app.getFilesDir(), "card.jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			card.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return Uri.fromFile(f).toString();
	}

	/** The screen that the activity starts once its scan has ended, null when it closes without one. */
	private static Intent next(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A colleague, a linkman and numbers are called back (and a number is called out); the calls show in the customer's and the linkmen's call records. */
	@Test
	public void colleagueAndClientAreCalledAndTheCallsRecorded() {
		assertEquals("张伟", engine.getEmployeeInfo(Constants.COMPANY_NUMBER, "8001").getTrueName());
		assertTrue(engine.callEmployee("8001"));
		assertTrue(engine.callClient("1"));
		assertTrue(engine.callOut("13900000001"));
		assertFalse(engine.callOut(""));
		assertTrue(engine.startCall("13900000002"));
		assertEquals(4, backend.state.rows("calls").size());
		assertEquals(2, engine.queryCallRecordList(1, 0, engine.getUser().getUserId(), 1, 20).size());
		assertEquals("赵敏", engine.getCallRecordList("2", "1", "").get(0).getName());
	}

	/** The company allows callback settings, and the employee's callback mode is set. */
	@Test
	public void callbackModeIsSet() {
		assertTrue(engine.getCompanyCallback());
		assertTrue(engine.setCallBackType((byte) 1));
		assertEquals("1", State.str(backend.state.find("employees", "userName", "8002"), "callbackZJ"));
	}

	/** Invite friends: InviteFriendActivity closes on 200. */
	@Test
	public void friendsAreInvited() {
		List<String> numbers = Arrays.asList("13912345678", "13812345679");
		assertEquals(200, engine.inviteFriendsRegister(numbers));
	}

	/** The version is checked (current), feedback is sent. */
	@Test
	public void versionIsCheckedAndFeedbackSent() {
		assertEquals("", engine.getVerisonUrl());
		assertTrue(engine.addFeedBack("拜访页面很好用"));
		assertEquals("拜访页面很好用", State.str(backend.state.rows("feedbacks").get(0), "content"));
	}

	/** The new visit record form: the notes typed before 选择拜访计划 stay once the plan comes back, and are saved with it. */
	@Test
	public void visitRecordKeepsItsNotesWhenAPlanIsChosen() {
		long planId = addPlan();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity form = Robolectric.buildActivity(VisitRecordActivity.class, new Intent().putExtra("type", (byte) 16)).setup().get();
		ShadowLooper.idleMainLooper();
		// the customer chooser's answer (ChangeClientActivity)
		form.findViewById(R.id.visit_record_customer).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("cid", 1L).putExtra("cname", "华东贸易公司").putExtra("linkIds", "1"));
		int[] notes = { R.id.edit_txt_disinterest, R.id.edit_txt_interest, R.id.edit_txt_next, R.id.edit_txt_note };
		String[] typed = { "价格偏高", "总机扩容", "下周送报价单", "介绍新产品" };
		for (int i = 0; i < notes.length; i++) {
			((EditText) form.findViewById(notes[i])).setText(typed[i]);
		}
		form.findViewById(R.id.select_plan_ryt).performClick();
		Intent toPlans = shadowOf(form).getNextStartedActivity();
		Activity plans = Robolectric.buildActivity(SelectVisitPlanActivity.class, toPlans).setup().get();
		ShadowLooper.idleMainLooper();
		((ListView) plans.findViewById(R.id.history_list)).performItemClick(null, 0, 0);
		plans.findViewById(R.id.btn_save).performClick();
		shadowOf(form).receiveResult(toPlans, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
		for (int i = 0; i < notes.length; i++) {
			assertEquals(typed[i], ((EditText) form.findViewById(notes[i])).getText().toString());
		}
		form.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		JsonObject saved = backend.state.find("crmRecords", "planId", planId);
		assertEquals(String.join(",", typed), String.join(",", State.str(saved, "different"), State.str(saved, "interest"),
				State.str(saved, "followTactics"), State.str(saved, "rk")));
	}

	/** 选择拜访计划: a plan tapped again is no longer chosen, so 完成 hands back no plan, and the row keeps its subject. */
	@Test
	public void aPlanTappedAgainIsHandedBackAsNone() {
		addPlan();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity plans = Robolectric.buildActivity(SelectVisitPlanActivity.class, new Intent()
				.putExtra("oaUserId", engine.getUser().getUserId()).putExtra("cId", 1L)).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) plans.findViewById(R.id.history_list);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		plans.findViewById(R.id.btn_save).performClick();
		assertEquals(0L, shadowOf(plans).getResultIntent().getLongExtra("planId", -1));
		assertEquals("", shadowOf(plans).getResultIntent().getStringExtra("planName"));
		assertEquals("上门演示", ((Visit) list.getItemAtPosition(0)).getSubject());
	}

	/** A card read while its screen is paused (the screen goes off) still opens the form once the screen is back. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScanPausedWhileTheCardIsReadStillOpensTheForm() throws Exception {
		// the card is read once the screen was paused and is back
		List<Runnable> reads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(reads::add);
		ActivityController<VcardActivity> scan = Robolectric.buildActivity(VcardActivity.class, new Intent().putExtra("img_vcard",
				card("BEGIN:VCARD\nVERSION:3.0\nFN:陈晓明\nEND:VCARD"))).setup();
		scan.pause().resume();
		reads.forEach(Runnable::run);
		Intent form = next(scan.get());
		assertNotNull(form);
		assertEquals(ScanLinkmanActivity.class.getName(), form.getComponent().getClassName());
	}

	/** A phone contact without a job shows none, not its name a second time. */
	@Test
	public void aPhoneContactShowsNoJobForItsName() {
		Robolectric.setupContentProvider(ImScreensTest.Phonebook.class, ContactsContract.AUTHORITY);
		Activity info = Robolectric.buildActivity(ContactInfoActivity.class, new Intent().putExtra("id", 1L)).setup().get();
		assertEquals("王芳", ((TextView) info.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("", ((TextView) info.findViewById(R.id.client_job)).getText().toString());
	}

	/** 客户 search: text changed while a search runs and changed back shows the matches of the text shown. */
	@Test
	public void aCustomerSearchShowsTheMatchesOfTheTextShown() {
		engine.synClientCompany(0);
		List<Runnable> tasks = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		Activity customers = Robolectric.buildActivity(CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16)).setup().get();
		tasks.remove(0).run();
		ShadowLooper.idleMainLooper();
		EditText search = customers.findViewById(R.id.serach_nobtn_edittext);
		search.setText("华");
		search.setText("华东X");
		tasks.remove(0).run();
		search.setText("华");
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("华东贸易公司"), found(customers));
	}

	/** 客户: a customer deleted from a narrowed search is gone from it, and from the list that a new search reads once it is cleared. */
	@Test
	public void aCustomerDeletedFromANarrowedSearchStaysDeleted() {
		assertTrue(engine.saveCustomer("东海电子", "021-66660001", engine.getUser().getVasUserId(), "", new ArrayList<AddressInfo>()));
		engine.synClientCompany(0);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity customers = Robolectric.buildActivity(CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16)).setup().get();
		ShadowLooper.idleMainLooper();
		EditText search = customers.findViewById(R.id.serach_nobtn_edittext);
		for (String text : new String[] { "东", "东海" }) {
			search.setText(text);
			ShadowLooper.idleMainLooper();
		}
		ListView results = customers.findViewById(R.id.search_list_view);
		((CustomersActivity) customers).OnDeleteCallback(results.getItemAtPosition(0), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(found(customers).isEmpty());
		for (String text : new String[] { "", "东" }) {
			search.setText(text);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("华东贸易公司"), found(customers));
	}

	private static List<String> found(Activity customers) {
		ListView results = customers.findViewById(R.id.search_list_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			names.add(((ClientCompany) results.getItemAtPosition(i)).getCusName());
		}
		return names;
	}

	/** 客户 paused while its list loads shows the list once back; the card form paused while it saves offers the next steps once back. */
	@Test
	public void crmScreensPausedWhileTheyWorkCarryOnOnceBack() {
		engine.synClientCompany(0);
		List<Runnable> queued = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Activity customers = Robolectric.buildActivity(CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16)).setup().pause().resume().get();
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(1, ((ListView) customers.findViewById(R.id.letter_list_view)).getAdapter().getCount());
		ActivityController<ScanLinkmanActivity> form = cardForm("13955556666");
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		form.get().findViewById(R.id.attendance_btn).performClick();
		form.pause().resume();
		while (!queued.isEmpty()) {
			queued.remove(0).run();
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scan_edit_linkman_dialog_continue_btn));
	}

	/** The card form: a number typed in after the row above it was deleted is saved; OK in a row's type dialog without a tap keeps the row. */
	@Test
	public void cardFormRowsKeepTheirNumbersAndPlaces() {
		Activity form = cardForm("13955556666", "13911112222", "13933334444").get();
		ViewGroup phones = form.findViewById(R.id.scan_edit_linkman_phone_view);
		// a type chosen for one row, then OK on another row's dialog without a tap
		moveRow(phones, 2, 0);
		moveRow(phones, 1, -1);
		assertEquals(2, phones.getChildCount());
		EditText second = phones.getChildAt(1).findViewById(R.id.scan_edit_linkman_content_edit);
		second.requestFocus();
		phones.getChildAt(0).findViewById(R.id.scan_edit_linkman_del_btn).performClick();
		second.setText("13977778888");
		form.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("13977778888", State.str(backend.state.find("clients", "name", "周扬"), "main"));
	}

	/** The card form: a row moved to another field leaves an equal row's number in place, so both numbers are saved. */
	@Test
	public void aCardRowMovedAwayLeavesAnEqualRow() {
		Activity form = cardForm("13955556666", "13911112222").get();
		ViewGroup phones = form.findViewById(R.id.scan_edit_linkman_phone_view);
		((EditText) phones.getChildAt(0).findViewById(R.id.scan_edit_linkman_content_edit)).setText("");
		form.findViewById(R.id.scan_edit_linkman_phone_add).performClick();
		moveRow(phones, 2, 0);
		((EditText) phones.getChildAt(0).findViewById(R.id.scan_edit_linkman_content_edit)).setText("13977778888");
		form.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		JsonObject saved = backend.state.find("clients", "name", "周扬");
		assertEquals(new HashSet<String>(Arrays.asList("13911112222", "13977778888")),
				new HashSet<String>(Arrays.asList(State.str(saved, "main"), State.str(saved, "second"))));
	}

	/** The card form for 周扬 of 南方建材, 总监, with these numbers. */
	private ActivityController<ScanLinkmanActivity> cardForm(String... numbers) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		VCardBean card = new VCardBean();
		card.setName("周扬");
		card.setPosition(new ArrayList<String>(Arrays.asList("总监")));
		card.setNumber(new ArrayList<String>(Arrays.asList(numbers)));
		card.setCompanyName(new ArrayList<String>(Arrays.asList("南方建材")));
		engine.setVCardBean(card);
		return Robolectric.buildActivity(ScanLinkmanActivity.class).setup();
	}

	/** OK in the type dialog of a row of the field, after a tap on the type given (none for -1). */
	private static void moveRow(ViewGroup field, int row, int type) {
		field.getChildAt(row).findViewById(R.id.scan_edit_linkman_type_btn).performClick();
		if (type >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A customer's address with fractional degrees opens the route to that place, in millionths of a degree. */
	@Test
	public void anAddressOpensTheRouteToItsPlace() {
		AddressInfo address = new AddressInfo();
		address.setAddress("上海市徐汇区五号");
		address.setLat(31.25);
		address.setLon(121.5);
		assertTrue(engine.saveCustomer("东海电子", "021-66660001", engine.getUser().getVasUserId(), "", Arrays.asList(address)));
		EnterpriseQueryInfo customer = engine.getEnterpriseQuery("", "", 1, 20, "东海", 0).get(0);
		engine.setmEnterpriseQueryInfo(customer);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity contacts = Robolectric.buildActivity(ContactUnderClientActivity.class, new Intent().putExtra("pageType", 1)
				.putExtra("cusId", customer.getEnterpriseId())).setup().get();
		ShadowLooper.idleMainLooper();
		contacts.findViewById(R.id.crm_company_address_layout1).performClick();
		Intent route = shadowOf(contacts).getNextStartedActivity();
		assertEquals(31250000, route.getIntExtra("interest_lat", 0));
		assertEquals(121500000, route.getIntExtra("interest_lon", 0));
	}

	/** The visit plan picker lists the plans it loads. */
	@Test
	public void theVisitPlanPickerListsItsPlans() {
		addPlan();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the CRM screen that the picker's loading dialog shows on
		Constants.crmActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Activity plans = Robolectric.buildActivity(ChangeClientActivity.class, new Intent().putExtra("select_type", 19)).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = plans.findViewById(R.id.client_list_view);
		assertEquals("上门演示", ((Visit) list.getItemAtPosition(0)).getSubject());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("上门演示", ((TextView) row.findViewById(R.id.company_item_name)).getText().toString());
	}
}
