/*
 * Runs the app's CRM, check-in, OA, work report and conference screens against a stub backend,
 * after a real login and a first sync. Each screen is reached by the taps a user would make where
 * the code allows it. open builds a screen, waits for the expected text, draws a PNG and records
 * any miss or exception in failures instead of failing at once; done then fails with every message
 * collected. click, clickRow and started turn a tap into the Intent of the next screen, and open
 * takes that Intent, so a broken step passes an empty Intent on and the chain keeps going.
 */
package com.talrolia.ezgc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;
import backend.EServer;
import backend.State;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.model.Business;
import com.talrolia.ezgc.model.DepartmentInfo;
import com.talrolia.ezgc.model.EmployeesInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.VCardBean;
import com.talrolia.ezgc.model.Visit;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.service.SyncService;
import com.talrolia.ezgc.ui.wheelview.WheelView;
import com.talrolia.ezgc.widget.TabHost;

/**
 * The CRM, check-in, OA, work report and conference screens open after login, reached as the app
 * reaches them, and show what their code fills; a picture of each goes to target/screens/crm.
 * The display is 800 px high: the work report calendar scales its icons by height / 800.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CrmOaScreensTest {
	/**
	 * Stub server, started in login and stopped in stop. Tests also edit its state and swap its
	 * request handlers to change what the screens are given.
	 */
	private Backend backend;
	private Application app;
	private String today;
	/**
	 * Problems collected by open and started during one test. done reports them all together, so
	 * one broken screen does not hide the ones after it.
	 */
	private final List<String> failures = new ArrayList<>();

	@Before
	public void login() throws Exception {
		// The host property points the app's connections at the local stub before the engine
		// connects.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = new Backend("stubs/backend/seed.json");
		backend.start(9020, 9091, 0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// background tasks run in turn, their results on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// Clearing the engine's cached instance first makes each test log in afresh instead of
		// reusing the previous test's session.
		TalkEngine.clearInstance(app);
		TalkEngine engine = TalkEngine.getInstance(app);
		assertTrue(engine.login("888", "8002", "123456"));
		assertTrue(engine.getPermission());
		// what LoginActivity sets before the login, which the calls send
		Constants.COMPANY_NUMBER = "888";
		Constants.USER_NAME_VALUE = "8002";
		// the home screen's first sync fills the local tables that the screens read
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		// Polls up to 400 times at 50 ms, about 20 seconds. It idles the main looper each round so
		// that the sync's posted work and its finish broadcast can run.
		for (int i = 0; !synced(); i++) {
			assertTrue("the first sync ends", i < 400);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// the sync writes its tables on threads of their own, still running at sync_finish: load them once written
		engine.loadDatabase();
		// Reloads every 50 ms for up to 100 rounds, about 5 seconds, until each table holds the
		// rows that the screens' expectations need. Running out of rounds is not a failure in
		// itself; the screens' text checks report it.
		for (int i = 0; i < 100 && (engine.getDepartments().size() < 3 || engine.getEmployees().size() < 3
				|| engine.getClients().size() < 2 || engine.getClientCompany().size() < 2); i++) {
			Thread.sleep(50);
			engine.loadDatabase();
		}
		// what the add screens save: an opportunity, a visit plan and record, a work report, a check-in
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The records saved from here on are what later screens are expected to show, so their
		// subjects and texts come back as open's expected text.
		Business biz = new Business();
		biz.setSubject("总机升级");
		biz.setCId(1);
		biz.setCName("华东贸易公司");
		biz.setStaStr("1");
		biz.setLinkIds("1");
		biz.setLinkNames("赵敏");
		biz.setDescription("总机扩容到五十门");
		biz.setVolume("50000");
		biz.setOffer("");
		assertTrue(engine.saveSale(biz));
		// Index 0 saves a plan and index 1 saves a record with the same fields. Both are dated
		// today, so searches over today's date find them.
		for (int i = 0; i < 2; i++) {
			Visit visit = new Visit();
			visit.setSubject(i == 0 ? "季度回访" : "上门拜访");
			visit.setcId(1);
			visit.setcName("华东贸易公司");
			visit.setLinkIds("1");
			visit.setLinkNames("赵敏");
			visit.setDateTime(today + " 10:00");
			visit.setContent("介绍新产品");
			// a record's notes, which the form sends as typed
			visit.setInterest("总机扩容");
			visit.setDifferent("价格偏高");
			visit.setFlowTactics("下周送报价单");
			assertTrue(i == 0 ? engine.saveVisitPlan(visit) : engine.saveVisitRecord(visit));
		}
		WorkReport report = new WorkReport();
		report.setDate(today);
		report.setSubject("今日工作");
		WorkReportContent item = new WorkReportContent();
		item.setStartTime("09:00");
		item.setEndTime("11:00");
		item.setContent("拜访华东贸易公司");
		report.setContents(new ArrayList<>(List.of(item)));
		assertTrue(engine.saveWorkReport(report));
		SignInHistory checkIn = new SignInHistory();
		checkIn.setName("公司总部");
		checkIn.setAddress("上海市浦东新区一号");
		checkIn.setLat(31.2);
		checkIn.setLon(121.5);
		checkIn.setContent("到达客户现场");
		assertTrue(engine.doSignIn(checkIn));
	}

	/**
	 * Streams over a copy of the recorded broadcasts, so broadcasts added while the check runs do
	 * not disturb it.
	 */
	private boolean synced() {
		return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(b -> "com.talrolia.silktalk.sync_finish".equals(b.getAction()));
	}

	@After
	public void stop() {
		// Stops the stub so that the next test's login can start a fresh one.
		backend.stop();
	}

	@Test
	public void crmScreens() {
		open("CRMActivity", CRMActivity.class, new Intent(), "华东贸易公司");
		// From here on, each screen's Intent comes from a row or button on the screen before it,
		// so the extras are the ones the app itself puts in.
		Activity customers = open("CustomersActivity", CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16), "华东贸易公司");
		Activity contacts = open("ContactUnderClientActivity", ContactUnderClientActivity.class, clickRow(customers, R.id.letter_list_view, 0), "上海市浦东新区一号");
		// a row's delete shows after a long press on that row only
		assertFalse(shows(layout(customers.getWindow().getDecorView()), "删除"));
		((ViewGroup) ((ListView) customers.findViewById(R.id.letter_list_view)).getChildAt(0)).getChildAt(0).performLongClick();
		assertTrue(shows(layout(customers.getWindow().getDecorView()), "删除"));
		open("ClientCallRecordActivity", ClientCallRecordActivity.class, click(contacts, R.id.call_record_layout), "");
		open("AddLinkmanActivity", AddLinkmanActivity.class, click(contacts, R.id.btn_add), "华东贸易公司");
		open("AddCustomerActivity", AddCustomerActivity.class, click(contacts, R.id.crm_company_editor_btn), "华东贸易公司");
		open("GetLocationActivity", GetLocationActivity.class, new Intent(), "");
		open("ChangeCompanyActivity", ChangeCompanyActivity.class, new Intent(), "华东贸易公司");
		open("ShowRouteActivity", ShowRouteActivity.class, new Intent().putExtra("interest_lat", 31200000).putExtra("interest_lon", 121500000), "");
		open("VcardActivity", VcardActivity.class, new Intent().putExtra("img_vcard", photo()), "");
		// the card reading service is outside: its answer, as VcardActivity hands it on
		VCardBean card = new VCardBean();
		card.setvCardStr("BEGIN:VCARD\nVERSION:3.0\nFN:孙磊\nN:孙;磊\nORG:北方物流公司\nTITLE:经理\nTEL;CELL:13900000002\nEND:VCARD");
		card.dealVcardContent();
		TalkEngine.getInstance(app).setVCardBean(card);
		open("ScanLinkmanActivity", ScanLinkmanActivity.class, new Intent(), "孙磊");
		// The CRM_TYPE values 17, 18 and 19 open SaleActivity on different lists, told apart here
		// by their expected text. The suffixes in the names keep their pictures from overwriting
		// each other.
		Activity sales = open("SaleActivity17", SaleActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 17), "总机升级");
		Activity sale = open("AddSaleActivity", AddSaleActivity.class, clickRow(sales, R.id.sale_list_view, 0), "总机升级");
		// an edit that leaves the state alone keeps it: 跟进中, "1"
		sale.findViewById(R.id.edit_btn).performClick();
		// Saving with no state change must leave the status at "1"; it is read from the stub's
		// table, not from the screen.
		sale.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", State.str(backend.state.find("crmBiz", "subject", "总机升级"), "status"));
		Activity plans = open("SaleActivity18", SaleActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 18), "季度回访");
		Activity plan = open("VisitPlanCheckActivity", VisitPlanCheckActivity.class, clickRow(plans, R.id.sale_list_view, 0), "季度回访");
		// its edit and delete are in the panel that 更多 opens
		assertFalse(shows(layout(plan.getWindow().getDecorView()), "编辑"));
		// down_btn opens the panel; the check just before shows the edit entry was hidden until
		// then.
		plan.findViewById(R.id.down_btn).performClick();
		assertTrue(shows(layout(plan.getWindow().getDecorView()), "编辑"));
		// the plan's linkman row calls him
		plan.findViewById(R.id.visit_record_linkmen).performClick();
		ShadowLooper.idleMainLooper();
		// The call is checked on the stub's side: exactly one row must land in its calls table.
		assertEquals(1, backend.state.rows("calls").size());
		// the list's advanced search: the plans of an owner in a date range
		searchPlans(plans, "李娜", today);
		assertTrue(shows(layout(plans.getWindow().getDecorView()), "季度回访"));
		// Two searches that must find nothing: another owner on today, and the same owner on a day
		// with no plan. Each must show the list's empty text.
		for (String[] none : new String[][] { { "王强", today }, { "李娜", "2020-01-01" } }) {
			searchPlans(plans, none[0], none[1]);
			assertTrue(none[0] + " " + none[1], shows(layout(plans.getWindow().getDecorView()), "暂无拜访计划"));
		}
		Activity records = open("SaleActivity19", SaleActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 19), "上门拜访");
		open("VisitRecordCheckActivity", VisitRecordCheckActivity.class, clickRow(records, R.id.sale_list_view, 0), "上门拜访");
		open("SaleInfoActivity", SaleInfoActivity.class, new Intent(), "");
		open("AddSaleChooseLinkman", AddSaleChooseLinkman.class, new Intent().putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_ID, 1L).putExtra(AddSaleChooseLinkman.EXT_CUSTOMER_NAME, "华东贸易公司"), "赵敏");
		open("AddSaleChooseFabric", AddSaleChooseFabric.class, new Intent().putExtra(AddSaleChooseFabric.EXT_BIZ_ID, "0").putExtra(AddSaleChooseFabric.EXT_CLIENT_ID, "1"), "电话会议");
		open("ChangeClientActivity", ChangeClientActivity.class, new Intent().putExtra("select_type", 16), "华东贸易公司");
		open("CallRecordActivity", CallRecordActivity.class, new Intent().putExtra("flag", "1").putExtra("linkIds", "1").putExtra("recordsId", "0"), "");
		open("VisitPlanActivity", VisitPlanActivity.class, new Intent().putExtra("type", (byte) 16), "");
		open("SelectVisitPlanActivity", SelectVisitPlanActivity.class, new Intent().putExtra("oaUserId", 202L), "季度回访");
		Activity form = open("VisitRecordActivity", VisitRecordActivity.class, new Intent().putExtra("type", (byte) 16), "");
		// the opportunity chosen on the form shows its state, 4 as 已放弃
		backend.state.find("crmBiz", "subject", "总机升级").addProperty("status", "4");
		Intent toBiz = click(form, R.id.visit_opportunity);
		// The 17 in the name only keeps its picture apart; the Intent comes from the form's own
		// tap.
		Activity bizs = open("ChangeClientActivity17", ChangeClientActivity.class, toBiz, "总机升级");
		((ListView) bizs.findViewById(R.id.client_list_view)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Robolectric does not deliver results between screens on its own, so the picker's result
		// code and Intent are fed to the form by hand, as a return from the picker would.
		shadowOf(form).receiveResult(toBiz, shadowOf(bizs).getResultCode(), shadowOf(bizs).getResultIntent());
		assertEquals("已放弃", ((TextView) form.findViewById(R.id.visit_record_staus).findViewById(R.id.txt)).getText().toString());
		open("SelectVisitRecordActivity", SelectVisitRecordActivity.class, new Intent().putExtra("vasUserId", 202L), "上门拜访");
		done();
	}

	@Test
	public void checkInScreens() {
		// The cast to ActivityGroup gives access to the current tab's screen, whose list is tapped
		// below.
		ActivityGroup tabs = (ActivityGroup) open("SignInTapActivity", SignInTapActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 20), "到达客户现场");
		open("InterestListActivity", InterestListActivity.class, new Intent().putExtra("is_to_show_head_layout", true), "");
		open("SignInAddActivity", SignInAddActivity.class, new Intent().putExtra("is_to_add_interest", true).putExtra("is_to_show_head_layout", true), "");
		open("ShowLocationActivity", ShowLocationActivity.class, new Intent().putExtra("interest_lat", 31200000).putExtra("interest_lon", 121500000).putExtra("interest_name", "公司总部"), "");
		open("SignInHistoryActivity", SignInHistoryActivity.class, new Intent().putExtra("activity", "VisitRecordActivity").putExtra("date", today), "到达客户现场");
		// The row is tapped in the tab's screen given by getCurrentActivity, not in the tab host.
		Activity comment = open("SignInfoCommentActivity", SignInfoCommentActivity.class, clickRow(tabs.getCurrentActivity(), R.id.listView, 0), "公司总部");
		open("CheckInShowLocationActivity", CheckInShowLocationActivity.class, click(comment, R.id.location_btn), "");
		open("AddCheckInMembersActivity", AddCheckInMembersActivity.class, new Intent().putExtra("employee_id", ""), "销售部");
		open("AddCheckInDeptsActivity", AddCheckInDeptsActivity.class, new Intent().putExtra("department_id", ""), "销售部");
		open("AttendanceActivity", AttendanceActivity.class, new Intent(), "公司总部");
		open("AttendanceHistoryActivity", AttendanceHistoryActivity.class, new Intent(), "");
		done();
	}

	@Test
	public void oaScreens() {
		open("OAActivity", OAActivity.class, new Intent(), "");
		Activity notices = open("OAListActivity36", OAListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 36), "年会通知");
		open("OANoticeActivity", OANoticeActivity.class, clickRow(notices, R.id.oa_list_view, 0), "");
		open("OAFeedbackActivity", OAFeedbackActivity.class, new Intent().putExtra("url_param", 1L), "");
		open("OAFeedbackPictureActivity", OAFeedbackPictureActivity.class, new Intent().putExtra("url", photo()), "");
		open("OAListActivity38", OAListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 38), "");
		open("OAFormDetailActivity", OAFormDetailActivity.class, new Intent().putExtra("item_id", 1).putExtra("param_from", 16).putExtra("pid", 1), "关于加强考勤管理的通知");
		// the documents' advanced search, by subject
		Activity docs = open("OAListActivity37", OAListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 37).putExtra(Constants.DOC_QUERY_PARAM[0], 3), "关于加强考勤管理的通知");
		// Two subject searches: the first must end on the empty text and the second on the
		// document's subject.
		for (String subject : new String[] { "预算", "考勤" }) {
			// A fresh search form is opened each round from the list's button, since each search
			// starts there.
			Intent toForm = click(docs, R.id.advanced_search_btn);
			Activity form = open("SearchDocActivity", SearchDocActivity.class, toForm, "");
			form.findViewById(R.id.search_all).performClick();
			((EditText) form.findViewById(R.id.search_subject_edit)).setText(subject);
			form.findViewById(R.id.search_btn).performClick();
			ShadowLooper.idleMainLooper();
			// Hands the form's result back to the list by hand, then idles so the list can reload
			// with the search.
			shadowOf(docs).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
			ShadowLooper.idleMainLooper();
			assertTrue(subject, shows(layout(docs.getWindow().getDecorView()), "预算".equals(subject) ? "暂无公文" : "关于加强考勤管理的通知"));
		}
		open("OAApplyListActivity", OAApplyListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 41).putExtra("selected_bussid", 3L).putExtra("selected_index", 40001000), "");
		open("ReimbursementActivity", ReimbursementActivity.class, new Intent().putExtra("selected_index", 40001000).putExtra("position", 0), "");
		open("ReimbursmentPictureActivity", ReimbursmentPictureActivity.class, new Intent().putExtra("sum", 1).putExtra("page", 0)
				.putStringArrayListExtra("photo", new ArrayList<>(List.of(photo()))), "");
		open("ReimbursmentPictureActivity1", ReimbursmentPictureActivity.class, new Intent().putExtra("sum", 1).putExtra("page", 0).putExtra("titleResId", 1)
				.putStringArrayListExtra("photo", new ArrayList<>(List.of(photo()))), "报销凭证(1/1)");
		open("OAApplicationDetailActivity", OAApplicationDetailActivity.class, new Intent().putExtra("selected_index", 40001005).putExtra("position", 0), "");
		open("ApplyAfterSaleActivity", ApplyAfterSaleActivity.class, new Intent().putExtra("selected_index", 40001003).putExtra("position", 0), "");
		open("ChangeObjectActivity", ChangeObjectActivity.class, new Intent(), "华东贸易公司");
		open("ChangeColleagueActivity", ChangeColleagueActivity.class, new Intent(), "");
		// an application of the personnel kind, sent to its approver 8001
		open("OAApplyListActivity4", OAApplyListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 41).putExtra("selected_bussid", 4L).putExtra("selected_index", 40001002), "");
		Activity personnel = open("PersonnelGeneralActivity", PersonnelGeneralActivity.class, new Intent().putExtra("selected_index", 40001002).putExtra("position", 0), "");
		((EditText) personnel.findViewById(R.id.value)).setText("调岗申请");
		// The personnel form's button opens the approver picker, and the picker's own button sends
		// the application.
		Activity registry = open("OAApplicationRegistryauthorityActivity", OAApplicationRegistryauthorityActivity.class, click(personnel, R.id.attendance_btn), "");
		ExpandableListView node = find(registry.getWindow().getDecorView(), ExpandableListView.class);
		// Picks flat position 1, passing the tree's second child view, then confirms with the
		// picker's button.
		node.performItemClick(node.getChildAt(1), 1, 0);
		registry.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		Activity mine = open("OAListActivity39", OAListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 39), "人事通用");
		// Row 3 of the own-applications list is expected to open the list that holds the personnel
		// application.
		Activity flows = open("OAListActivity40", OAListActivity.class, clickRow(mine, R.id.oa_list_view, 3), "人事通用申请");
		Activity flow = open("OAFormDetailActivity17", OAFormDetailActivity.class, clickRow(flows, R.id.oa_list_view, 0), "调岗申请");
		open("WorkFlowCommentActivity", WorkFlowCommentActivity.class, click(flow, R.id.btn_add), "");

		// Logs in again as the approver; the screens that follow read the engine's session, so
		// they act as that user.
		assertTrue(TalkEngine.getInstance(app).login("888", "8001", "123456"));
		// Built without open, so no picture is kept and no expected text is checked; its first row
		// leads to the approvals list.
		Activity tasks = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		Activity approvals = open("ApprovalListActivity", ApprovalListActivity.class, clickRow(tasks, R.id.task_list_view, 0), "人事通用申请");
		Activity detail = open("ApprovalDetailActivity", ApprovalDetailActivity.class, clickRow(approvals, R.id.common_list_view, 0), "调岗申请");
		open("ApprovalIdeaActivity", ApprovalIdeaActivity.class, click(detail, R.id.attendance_btn), "");
		open("BackStepActivity", BackStepActivity.class, click(detail, R.id.li_back), "");
		open("JointlySignActivity", JointlySignActivity.class, click(detail, R.id.li_through), "");
		Activity actions = open("ActionRequiredActivity", ActionRequiredActivity.class, new Intent(), "常规审批");
		// the application is handed on by now: its panel has none to open
		GridView panels = (GridView) layout(actions.getWindow().getDecorView()).findViewById(R.id.panel_gridview_item);
		// Taps position 3 of the panel grid with a matching id. With nothing left to act on, the
		// screen answers with the no-tasks toast.
		panels.performItemClick(panels.getChildAt(3), 3, 3);
		assertEquals(app.getString(R.string.no_tasks), ShadowToast.getTextOfLatestToast());
		done();
	}

	@Test
	public void workReportAndConferenceScreens() {
		// The id of the report saved in login, found in the stub by its employeeId 202, lets the
		// add screen open that report for editing.
		long reportId = backend.state.find("workReports", "employeeId", "202").get("reportId").getAsLong();
		// a report that the server doesn't have
		open("WorkReportDetailActivityNone", WorkReportDetailActivity.class, new Intent().putExtra("reportId", 999999L).putExtra("date", "2020-01-01"), "");
		// The calendar is expected to show today's yyyy-MM part, the first seven characters of the
		// date.
		open("WorkReportActivity", WorkReportActivity.class, new Intent().putExtra("OA_TYPE", (byte) 35), today.substring(0, 7));
		open("AddWorkReportActivity", AddWorkReportActivity.class, new Intent().putExtra("type", (byte) 2).putExtra("reportId", reportId).putExtra("date", today), "拜访华东贸易公司");
		open("ConferenceActivity", ConferenceActivity.class, new Intent(), "");
		open("AddConferenceMembersActivity", AddConferenceMembersActivity.class, new Intent().putExtra("selectType", 1), "技术部");
		open("AddConferenceMemberClientActivity", AddConferenceMemberClientActivity.class, new Intent().putExtra("selectType", 2), "赵敏");
		open("VideoConferenceListActivity", VideoConferenceListActivity.class, new Intent(), "周例会");
		// 8001 reads the reports of the people he manages
		assertTrue(TalkEngine.getInstance(app).login("888", "8001", "123456"));
		Activity oa = open("OAActivity8001", OAActivity.class, new Intent(), "");
		// the switch button answers once a tab has changed
		TabHost host = find(oa.getWindow().getDecorView(), TabHost.class);
		// Moving from tab 0 to tab 1 and back leaves tab 0 shown but counts as a change; the
		// TabHost is the first one found by walking the window's views.
		host.setCurrentTab(1);
		host.setCurrentTab(0);
		oa.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The report list comes from the static OAActivity.reportActivity; its first row opens the
		// detail.
		open("WorkReportDetailActivity", WorkReportDetailActivity.class, clickRow(OAActivity.reportActivity, R.id.common_list, 0), "拜访华东贸易公司");
		open("ViewWorkReportActivity", ViewWorkReportActivity.class, new Intent(), "今日工作");
		done();
	}

	@Test
	public void aClientPickedBeforeAnyProductLeavesNoNullInTheSubject() {
		// a new opportunity from a client's page, with its client and linkman
		Activity sale = open("AddSaleActivity1", AddSaleActivity.class, new Intent().putExtra("type", 1).putExtra("clientId", 1L)
				.putExtra("clientName", "华东贸易公司").putExtra("linkmanId", "1").putExtra("linkmanName", "赵敏"), "华东贸易公司");
		// The client picker is opened from the form, its first row is picked and its result handed
		// back, so the subject is rebuilt with a client but no product.
		Intent toClients = click(sale, R.id.sale_client_object_select);
		Activity clients = open("ChangeClientActivity16", ChangeClientActivity.class, toClients, "华东贸易公司");
		((ListView) clients.findViewById(R.id.client_list_view)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		shadowOf(sale).receiveResult(toClients, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
		String subject = ((TextView) sale.findViewById(R.id.sale_name_edit)).getText().toString();
		// The subject must not contain the text null anywhere.
		assertFalse(subject, subject.contains("null"));
		done();
	}

	@Test
	public void aClientEditedDownToOneAddressShowsThatOneOnly() {
		// The stub serves two addresses at first, and the company page is expected to show the
		// second one.
		setAddresses("上海市浦东新区一号", "上海市徐汇区二号");
		Activity customers = open("CustomersActivity", CustomersActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 16), "华东贸易公司");
		Activity contacts = open("ContactUnderClientActivity2", ContactUnderClientActivity.class, clickRow(customers, R.id.letter_list_view, 0), "上海市徐汇区二号");
		// the editor saves one address and comes back
		setAddresses("上海市浦东新区一号");
		// click taps the editor button and returns its Intent. The result is then fed back as the
		// editor would send it, RESULT_OK with result true, and the page is expected to read the
		// addresses again.
		shadowOf(contacts).receiveResult(click(contacts, R.id.crm_company_editor_btn), Activity.RESULT_OK, new Intent().putExtra("result", true));
		ShadowLooper.idleMainLooper();
		assertFalse(shows(contacts.getWindow().getDecorView(), "上海市徐汇区二号"));
		done();
	}

	@Test
	public void anInterestSearchOfflineKeepsTheList() {
		// A null active network makes the device offline before the screen opens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity interests = open("InterestListActivityOffline", InterestListActivity.class, new Intent().putExtra("is_to_show_head_layout", true), "");
		((EditText) interests.findViewById(R.id.serach_edittext)).setText("超市");
		interests.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		// After the offline search the hint layout must be visible.
		assertEquals(View.VISIBLE, interests.findViewById(R.id.hint_layout).getVisibility());
		done();
	}

	@Test
	public void theColleaguePickerFindsANamePastedOverAShorterOne() {
		Activity picker = open("ChangeColleagueActivitySearch", ChangeColleagueActivity.class, new Intent(), "");
		EditText search = (EditText) picker.findViewById(R.id.serach_edittext);
		// The second text replaces the first in one step, as a paste would. It is longer than the
		// first and matches a different name, so the list must drop the earlier match and show the
		// new one.
		search.setText("li");
		ShadowLooper.idleMainLooper();
		assertTrue(shows(layout(picker.getWindow().getDecorView()), "李娜"));
		search.setText("wangq");
		ShadowLooper.idleMainLooper();
		View screen = layout(picker.getWindow().getDecorView());
		assertTrue(shows(screen, "王强"));
		assertFalse(shows(screen, "李娜"));
		done();
	}

	@Test
	public void aPlanOrRecordTheServerDoesNotGiveLeavesItsScreensStanding() {
		// Ids of the plan and record saved in login, read from the stub's tables.
		String planId = State.str(backend.state.find("crmPlans", "subject", "季度回访"), "planId");
		String recordId = State.str(backend.state.find("crmRecords", "subject", "上门拜访"), "recordId");
		// From here on the stub fails both view requests, so each screen gets a failure reply
		// instead of data.
		backend.es("OACRMPlanViewReq", r -> EServer.Reply.fail("无此计划"));
		backend.es("OACRMRecordViewReq", r -> EServer.Reply.fail("无此记录"));
		Activity plan = open("VisitPlanCheckActivityFailed", VisitPlanCheckActivity.class, new Intent()
				.putExtra(VisitPlanCheckActivity.VISIT_ID_TAG, Long.parseLong(planId)).putExtra(VisitPlanCheckActivity.VISTI_EMPLOYEE_ID, 202L), "");
		// Taps that would use the missing data must not bring the screen down; an exception while
		// opening lands in failures through open.
		plan.findViewById(R.id.visit_plan_list_tab).performClick();
		Activity edit = open("VisitPlanActivityFailed", VisitPlanActivity.class, new Intent().putExtra("type", VisitPlanActivity.TYPE_UPDATE)
				.putExtra("planId", Long.parseLong(planId)).putExtra("employeeId", 202L), "");
		edit.findViewById(R.id.attendance_btn).performClick();
		Activity record = open("VisitRecordCheckActivityFailed", VisitRecordCheckActivity.class, new Intent()
				.putExtra(VisitRecordCheckActivity.TYPE_TAG, VisitRecordCheckActivity.TYPE_DETAIL).putExtra(VisitRecordCheckActivity.VISIT_ID_TAG, Long.parseLong(recordId)), "");
		done();
		record.findViewById(R.id.visit_record_comment_tab).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theReportsToCheckAnswerATapOnTheirFooterWhenThereAreNone() {
		// 8002 checks nobody's reports: the list stays empty under its footer
		Activity reports = open("ViewWorkReportActivityEmpty", ViewWorkReportActivity.class, new Intent(), "");
		ListView list = (ListView) reports.findViewById(R.id.common_list);
		// With no reports the list holds only its footer, so its count is 1.
		assertEquals(1, list.getCount());
		// Tapping that lone footer row must not throw.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		ShadowLooper.idleMainLooper();
		done();
	}

	/** The client company's addresses as the server gives them from now on. */
	private void setAddresses(String... lines) {
		// Rebuilds the addresses array of the company whose cusId is 1 in the stub's state, so the
		// next request for that company gets these lines.
		JsonArray addresses = new JsonArray();
		for (String line : lines) {
			JsonObject address = new JsonObject();
			address.addProperty("cusAddress", line);
			addresses.add(address);
		}
		backend.state.find("clientCompanies", "cusId", "1").add("addresses", addresses);
	}

	/** Searches the plan list through its search form: all plans of the owner on the day. */
	private void searchPlans(Activity plans, String owner, String day) {
		// The list's search button starts the form. The form is filled with all plans, the owner
		// and both dates, and its result is taken back to the list by hand.
		Intent toForm = click(plans, R.id.advanced_search_btn);
		Activity form = open("SearchActivity", SearchActivity.class, toForm, "");
		form.findViewById(R.id.visit_search_all).performClick();
		((EditText) form.findViewById(R.id.visit_search_owner_edit)).setText(owner);
		for (int id : new int[] { R.id.visit_search_time_start, R.id.visit_search_time_end }) {
			form.findViewById(id).performClick();
			// Each date button opens a wheel dialog, taken as the latest dialog. The wheels are
			// index based: the year minus Constants.START_YEAR, and the month and day minus one,
			// so a date ending -05-17 sets month index 4 and day index 16.
			Dialog picker = ShadowDialog.getLatestDialog();
			((WheelView) picker.findViewById(R.id.year)).setCurrentItem(Integer.parseInt(day.substring(0, 4)) - Constants.START_YEAR);
			((WheelView) picker.findViewById(R.id.month)).setCurrentItem(Integer.parseInt(day.substring(5, 7)) - 1);
			((WheelView) picker.findViewById(R.id.day)).setCurrentItem(Integer.parseInt(day.substring(8)) - 1);
			picker.findViewById(R.id.btn_datetime_sure).performClick();
		}
		form.findViewById(R.id.visit_search_time_search).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(plans).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Opens a screen, keeps its picture and notes what goes wrong. */
	private Activity open(String name, Class<? extends Activity> screen, Intent intent, String shows) {
		try {
			// setup runs the screen through create, start and resume and shows its window.
			Activity a = Robolectric.buildActivity(screen, intent).setup().get();
			ShadowLooper.idleMainLooper();
			View v = a.getWindow().getDecorView();
			Bitmap b = null;
			// a list may load on a thread of its own: wait for it, as a person would
			// (a list's rows show once it is laid out)
			for (int t = 0; t < 150 && !shows.isEmpty() && !shows(layout(v), shows); t++) {
				// Waits up to 150 rounds of 100 ms, about 15 seconds, laying out and checking the
				// text each round; an empty expected text skips the wait.
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			// twice: a view may start its load on the first draw (the work report calendar)
			for (int i = 0; i < 3; i++) {
				layout(v);
				// Draws onto a fresh 480 by 800 bitmap, matching the qualifiers, three times,
				// idling after each draw so that loads started by the draw can finish; only the
				// last picture is kept.
				b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(b));
				ShadowLooper.idleMainLooper();
			}
			new File("target/screens/crm").mkdirs();
			// The name becomes the file name, so a name used again overwrites the earlier picture.
			try (FileOutputStream o = new FileOutputStream("target/screens/crm/" + name + ".png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
			// The final check reads v as it was last laid out and only records the miss.
			if (!shows.isEmpty() && !shows(v, shows)) {
				failures.add(name + " does not show " + shows);
			}
			return a;
		} catch (Throwable e) {
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			failures.add(name + ": " + w);
			return null;
		}
	}

	private static View layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		return v;
	}

	/** The screen that a tap on a list's row starts. */
	private Intent clickRow(Activity a, int listId, int row) {
		if (a == null) {
			return new Intent();
		}
		ListView list = (ListView) a.findViewById(listId);
		// Header views take up positions, so row 0 sits at getHeaderViewsCount(). The child index
		// subtracts the first visible position, because a ListView holds views only for visible
		// rows.
		int p = list.getHeaderViewsCount() + row;
		View v = list.getChildAt(p - list.getFirstVisiblePosition());
		// If no item click listener takes the tap and the row's own click does nothing, the tap
		// goes to the row's first child, for rows whose handler sits there.
		if (!list.performItemClick(v, p, list.getItemIdAtPosition(p)) && !v.performClick()) {
			((ViewGroup) v).getChildAt(0).performClick();
		}
		return started(a);
	}

	/** The screen that a tap on a view starts. */
	private Intent click(Activity a, int viewId) {
		if (a == null) {
			return new Intent();
		}
		a.findViewById(viewId).performClick();
		return started(a);
	}

	/**
	 * Idles first, so that a start posted by the tap is recorded before it is read.
	 */
	private Intent started(Activity a) {
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity takes the Intent off the recorded queue, so each tap's Intent can
		// be read only once.
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null) {
			// A missing start is recorded and an empty Intent is returned, so open still builds
			// the next screen, without extras.
			failures.add(a.getClass().getSimpleName() + " starts no screen");
			return new Intent();
		}
		return next;
	}

	/**
	 * Depth-first search for a TextView that contains the text and is shown, that is visible with
	 * every ancestor visible and attached. Any TextView subclass counts, buttons and edit fields
	 * included.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first search in child order: the root itself is tested first, and null comes back when
	 * no view matches.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** A picture file as the camera leaves one. */
	private String photo() {
		// Rewrites the same file in the app's files directory on each call; the file URI returned
		// is what screens receive as a picture path.
		File f = new File(app.getFilesDir(), "photo.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap card = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
			card.eraseColor(0xFF8FB8DE);
			card.compress(Bitmap.CompressFormat.PNG, 100, o);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return Uri.fromFile(f).toString();
	}

	private void done() {
		// Joins every collected failure, separated by blank lines, into one message; passes only
		// when none was recorded.
		assertTrue(String.join("\n\n", failures), failures.isEmpty());
	}

	/** A pull on the check-in list brings only newer check-ins: the newest one shown does not come again. */
	@Test
	public void aPullOnTheCheckInListBringsNoRowTwice() {
		ActivityGroup tabs = (ActivityGroup) open("SignInTapActivity", SignInTapActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 20), "到达客户现场");
		// The list is in the tab's screen, reached through getCurrentActivity.
		ListView list = (ListView) tabs.getCurrentActivity().findViewById(R.id.listView);
		// Row count taken from the wrapped adapter, without the list's header and footer views.
		int rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		// A down at y 0, a move to y 600 and an up at y 600, all at x 100, make the pull; every
		// event time is 0.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		ShadowLooper.idleMainLooper();
		assertTrue(shows(layout(tabs.getWindow().getDecorView()), "最近更新"));
		// The count after the pull must equal the count before, since the newest row must not be
		// added again.
		assertEquals(rows, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void aColleaguePickedBeforeADepartmentIsFoldedIsUncheckedWhenThePickerIsLeft() {
		ActivityController<ChangeColleagueActivity> picker = Robolectric.buildActivity(ChangeColleagueActivity.class).setup();
		ShadowLooper.idleMainLooper();
		ListView tree = (ListView) picker.get().findViewById(R.id.colleague_list_view);
		// every department opens, 李娜 of 销售部 is picked
		EmployeesInfo picked = null;
		// Walks the flat tree while tapping it. An opened parent inserts its children right after
		// itself, and the loop reads the adapter's count anew each round, so it reaches them.
		for (int p = 0; p < tree.getAdapter().getCount(); p++) {
			DepartmentInfo row = (DepartmentInfo) tree.getAdapter().getItem(p);
			// && binds tighter than ||: the row is tapped if it is a folded parent or if it has
			// the picked name.
			if (row.isParent() && !row.isExpend() || "李娜".equals(row.getName())) {
				tree.performItemClick(null, p, 0);
				picked = "李娜".equals(row.getName()) ? (EmployeesInfo) row : picked;
			}
		}
		assertTrue(picked.isCheck());
		// the company's own colleagues fold away above her, then the picker is left
		tree.performItemClick(null, 0, 0);
		// Pausing leaves the picker; the same object that was checked before is then expected to
		// be unchecked.
		picker.pause();
		assertFalse(picked.isCheck());
	}

	/** A photo taken while the system recreates the check-in screen behind the camera still shows. */
	@Test
	public void aPhotoTakenWhileTheCheckInScreenIsRecreatedShows() throws IOException {
		// Gives the external storage directory 100000 blocks, all of them free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ActivityController<SignInAddActivity> signIn = Robolectric.buildActivity(SignInAddActivity.class,
				new Intent().putExtra("is_to_add_interest", true)).setup();
		Intent toCamera = click(signIn.get(), R.id.load_photo);
		// the camera writes its shot where it was told to, and the screen is recreated meanwhile
		File shot = new File(((Uri) toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream o = new FileOutputStream(shot)) {
			Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// recreate destroys the screen and builds a new one from its saved state; the camera's
		// result then goes to the new instance.
		signIn.recreate();
		// Request code 0 and a null Intent, since the shot is already in the file named by
		// EXTRA_OUTPUT.
		shadowOf(signIn.get()).callOnActivityResult(0, Activity.RESULT_OK, null);
		assertTrue(((ImageView) signIn.get().findViewById(R.id.load_photo)).getDrawable() != null);
	}

	/** A check-in screen opened on no known place refuses the sign-in with a notice and stays open. */
	@Test
	public void aSignInOnNoKnownPlaceIsRefused() {
		// An Intent without extras gives the screen no place to sign in at.
		SignInAddActivity signIn = Robolectric.buildActivity(SignInAddActivity.class, new Intent()).setup().get();
		signIn.findViewById(R.id.sign_in_submit).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(signIn.isFinishing());
		assertEquals("签到数据为空", ShadowToast.getTextOfLatestToast());
	}

	/** A tap on a voice not yet downloaded returns at once; the download's outcome (a failure: no file server runs) is told after it. */
	@Test
	public void aVoiceIsDownloadedOffTheUiThread() throws InterruptedException {
		// The same voice entry goes on the plan and, as a separate copy, on the report, so each
		// detail screen shows one voice not yet downloaded.
		JsonObject voice = new JsonObject();
		voice.addProperty("path", "file=voice1");
		voice.addProperty("size", "3");
		voice.addProperty("length", "2");
		voice.addProperty("addDate", today + " 10:00:00");
		JsonArray voices = new JsonArray();
		voices.add(voice);
		JsonObject plan = backend.state.find("crmPlans", "subject", "季度回访");
		plan.add("voices", voices);
		JsonObject report = backend.state.find("workReports", "employeeId", "202");
		report.add("voices", voices.deepCopy());
		Activity[] screens = { open("VisitPlanCheckActivityVoice", VisitPlanCheckActivity.class, new Intent().putExtra(VisitPlanCheckActivity.VISIT_ID_TAG,
				State.num(plan, "planId")).putExtra(VisitPlanCheckActivity.VISTI_EMPLOYEE_ID, 202L), "季度回访"),
				open("WorkReportDetailActivityVoice", WorkReportDetailActivity.class, new Intent().putExtra("reportId", State.num(report, "reportId"))
						.putExtra("date", today), "拜访华东贸易公司") };
		// done runs before the taps, so a failure while opening either screen is reported first.
		done();
		// From here on, background tasks run on new threads instead of inline, so a tap can return
		// before its download ends.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
		for (Activity screen : screens) {
			ShadowToast.reset();
			layout(screen.getWindow().getDecorView()).findViewById(R.id.do_report).performClick();
			// No toast right after the tap shows that the download did not run to its end on the
			// tap's thread.
			assertEquals(0, ShadowToast.shownToastCount());
			// Waits up to 200 rounds of 50 ms, about 10 seconds, for the toast posted back on the
			// main looper.
			for (int i = 0; i < 200 && ShadowToast.shownToastCount() == 0; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(app.getString(R.string.voice_download_fail), ShadowToast.getTextOfLatestToast());
		}
	}

	/** A plan search that brings more than a page: the next page continues the search, the plans outside it don't come in. */
	@Test
	public void theNextPageOfAPlanSearchKeepsTheSearch() {
		TalkEngine engine = TalkEngine.getInstance(app);
		// Saves 21 plans: index 0 dated outside the searched day, and 1 through 20 dated today.
		// With the plan from login, 21 plans match, which is more than one page.
		for (int i = 0; i <= 20; i++) {
			Visit visit = new Visit();
			visit.setSubject(i == 0 ? "旧计划" : "计划" + i);
			visit.setcId(1);
			visit.setcName("华东贸易公司");
			visit.setLinkIds("1");
			visit.setLinkNames("赵敏");
			visit.setDateTime((i == 0 ? "2020-01-01" : today) + " 10:00");
			assertTrue(engine.saveVisitPlan(visit));
		}
		open("CRMActivity", CRMActivity.class, new Intent(), "华东贸易公司");
		Activity plans = open("SaleActivity18Search", SaleActivity.class, new Intent().putExtra("CRM_TYPE", (byte) 18), "季度回访");
		searchPlans(plans, "李娜", today);
		ListView list = (ListView) plans.findViewById(R.id.sale_list_view);
		// The last position is the footer. Its view is built with getView and clicked, which loads
		// the next page of the same search.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		ShadowLooper.idleMainLooper();
		List<String> shown = new ArrayList<>();
		// Collects the subject of every row except the footers.
		for (int p = 0; p < list.getCount() - list.getFooterViewsCount(); p++) {
			shown.add(((Visit) list.getAdapter().getItem(p)).getSubject());
		}
		assertEquals(21, shown.size());
		assertTrue(shown.toString(), shown.contains("计划20") && !shown.contains("旧计划"));
		done();
	}

	/** The SMS applicants' next page that the server refuses leaves the rows shown, and the screen standing. */
	@Test
	public void aRefusedNextPageOfSmsApplicantsKeepsTheRows() {
		// 21 receivers for task 7, one more than the 20 rows that the first page is expected to
		// show.
		for (int i = 1; i <= 21; i++) {
			JsonObject person = new JsonObject();
			person.addProperty("taskId", "7");
			person.addProperty("msgRelReceiver", "139000000" + (10 + i));
			person.addProperty("msgName", "收件人" + i);
			person.addProperty("msgType", "1");
			backend.state.add("smsReceivers", null, person);
		}
		Activity people = open("ApprovalListActivitySms", ApprovalListActivity.class, new Intent().putExtra("selected_index", 400040035).putExtra("taskId", 7), "收件人1");
		// The handler is swapped only after the first page has loaded, so only the next-page
		// request is refused.
		backend.es("OAQuerySmsApplyPersonListReq", r -> EServer.Reply.fail("查询失败"));
		ListView list = (ListView) people.findViewById(R.id.common_list_view);
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		ShadowLooper.idleMainLooper();
		// The first page's 20 rows must still be there after the refused request.
		assertEquals(20, list.getCount() - list.getFooterViewsCount());
		done();
	}
}
