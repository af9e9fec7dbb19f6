package com.talrolia.ezgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.DocInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.InterestInfo;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.ProductInfo;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.SpeechReport;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.manager.SignInManager;
import com.talrolia.ezgc.ui.AddWorkReportActivity;
import com.talrolia.ezgc.ui.ApplyAfterSaleActivity;
import com.talrolia.ezgc.ui.ApprovalListActivity;
import com.talrolia.ezgc.ui.BackStepActivity;
import com.talrolia.ezgc.ui.JointlySignActivity;
import com.talrolia.ezgc.ui.OAApplyListActivity;
import com.talrolia.ezgc.ui.OAApplicationDetailActivity;
import com.talrolia.ezgc.ui.OAFeedbackActivity;
import com.talrolia.ezgc.ui.OAActivity;
import com.talrolia.ezgc.ui.OANoticeActivity;
import com.talrolia.ezgc.ui.ReimbursementActivity;
import com.talrolia.ezgc.utils.DateUtil;
import com.talrolia.ezgc.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.EServer;

/** The OA jobs through TalkEngine and its managers as the screens call them, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class OaJobsTest {
	/**
	 * Started anew before each test. Tests read and seed its state and can replace one of its
	 * server replies.
	 */
	private Backend backend;
	private Application app;

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// the screens' background tasks run in turn, their results on the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		// Closes the network of the engine from the last login; the engines from earlier logins
		// were already closed by login() itself.
		TalkEngine.getInstance(app).getEServerNetwork().close();
		backend.stop();
	}

	/** A login as LoginTasksActivity2 makes it, each user with an engine of its own. */
	private TalkEngine login(String ext) {
		// The previous user's engine is closed before the singleton is cleared, and
		// getInstance(app) then builds a new engine for this user.
		if (TalkEngine.getInstance() != null) {
			TalkEngine.getInstance().getEServerNetwork().close();
		}
		TalkEngine.clearInstance(app);
		TalkEngine engine = TalkEngine.getInstance(app);
		// Every user logs in with the same first argument and password, and only the extension
		// differs. A refused login fails the test here.
		assertTrue(engine.login("888", ext, "123456"));
		return engine;
	}

	/** A screen as the app opens it, after its first tasks have run. */
	private Activity screen(Class<? extends Activity> cls, Intent intent) {
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling runs the results that the screen's first tasks posted to the main looper, so the
		// returned screen already holds its loaded data.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The flows of the business kind with the form code, as OAApplyListActivity loads them for its rows. */
	private void applyList(TalkEngine engine, String formCode) {
		// Each business kind whose form code matches must have exactly one flow in the page that
		// starts at 0 with size 20. If no kind matches, nothing is checked.
		for (BaseInfo b : engine.getOAManagerInst().getProcessBuss(38)) {
			if (formCode.equals(b.getFormCode())) {
				assertEquals(1, engine.getWorkFlows(b.getId(), 0, 20).size());
			}
		}
	}

	/** The approver's side: to-do count, list, detail; JointlySignActivity hands it on to the first offered step and person. */
	private void approve(String ext, String opinion, String nextApprover) {
		TalkEngine engine = login(ext);
		// Exactly one to-do kind holding one item is required, so the approver sees only the
		// application under test.
		List<TaskModel> counts = engine.getTaskCount();
		assertEquals(1, counts.size());
		assertEquals(1, counts.get(0).getCount());
		engine.setCurrTaskModel(counts.get(0));
		List<PendingBiz> todo = engine.getPendingBizList(1, 20);
		assertEquals(1, todo.size());
		PendingBiz biz = todo.get(0);
		biz.isBegin = 2;
		biz = engine.getPendingBiz(biz.taskType, (int) biz.proInsId, biz);
		// The reason that the applicant set shows that the detail belongs to that leave.
		assertEquals("家中有事", biz.reason);
		biz.initCurOper();
		// curOper is 1 for a plain approval; a to-do reached by being asked gives 2 instead, as
		// leaveIsAskedAboutSentBackAndRejected checks.
		assertEquals(1, biz.curOper);
		biz.mycomment = opinion;
		choose(engine.getNextApproverList(biz), nextApprover, biz);
		// A manual-validate step is sent with optType 3, and any other step with 1.
		biz.optType = "manual-validate".equals(biz.workType) ? 3 : 1;
		assertTrue(engine.launchWorkFlow(biz));
	}

	/** The first offered step with the named person checked, as the submit button of the approver screens keeps it. */
	private static StepApply choose(StepApply steps, String name, PendingBiz biz) {
		// Only the first offered node is used, and it becomes the application's sole checked node.
		NodeItem node = steps.getNodes().get(0);
		// a step's split mode makes OAApplicationRegistryauthorityActivity ask for a person; the end asks for none
		assertEquals(node.isNodeFinish() ? 0 : StepApply.STEPTYPE_XOR, steps.getStepType());
		node.isCheck = true;
		List<NodeApplyChoice> checked = new ArrayList<>();
		// A finishing node offers nobody, so the name must be null there; on any other node
		// exactly one offered person must match the name. For example, a null name on a middle
		// node matches nobody and passes, while a name on a finishing node fails.
		for (NodeApplyChoice user : node.isNodeFinish() ? new ArrayList<NodeApplyChoice>() : node.checkedUserNodes) {
			if (user.employeeName.equals(name)) {
				user.isCheck = true;
				checked.add(user);
			}
		}
		assertEquals(name == null ? 0 : 1, checked.size());
		// The node keeps only the chosen person and drops the others it offered.
		node.checkedUserNodes = checked;
		biz.checkedNodes = Collections.singletonList(node);
		// Returned so that callers can read the process instance id the step list carries.
		return steps;
	}

	@Test
	public void leaveApplicationIsApprovedAndDoneForItsApplicant() {
		TalkEngine engine = login("8002");
		BaseInfo leave = null;
		// If several kinds have form code 5, the last one is kept.
		for (BaseInfo b : engine.getOAManagerInst().getProcessBuss(38)) {
			if ("5".equals(b.getFormCode())) {
				leave = b;
			}
		}
		assertNotNull(leave);
		// OAApplyListActivity, OAApplicationDetailActivity.leaveCommit, OAApplicationRegistryauthorityActivity
		PendingBiz biz = engine.getWorkFlows(leave.getId(), 0, 20).get(0);
		// The same task type that the leave form is opened with as selected_index in
		// applicationFormsShowWhatTheySend.
		biz.taskType = 40001005;
		biz.dateDura = "2";
		biz.reason = "家中有事";
		// From 09:00 on the start day to 18:00 on the next day is 33 hours, which the approver
		// must read as 1 day and 9 hours.
		biz.dateStart = "2026-12-20 09:00";
		biz.dateEnd = "2026-12-21 18:00";
		biz.applyType = 1;
		engine.setPendingBiz(biz);
		// The approver is chosen before launching, and the instance id returned with the step list
		// is kept on the application.
		biz.proInsId = choose(engine.getNextApproverList(engine.getPendingBiz()), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));
		// the approver reads its days and hours, from its start to its end (ApprovalDetailActivity's 请假天数)
		PendingBiz seen = todo(login("8003"));
		assertEquals("1 9", seen.leaveDay + " " + seen.leaveHour);

		// 8003 approves and hands the application on to 8001, who gives the last approval at the
		// finishing node and so names nobody.
		approve("8003", "同意", "张伟");
		approve("8001", "批准", null);

		engine = login("8002");
		List<FlowViewInfo> mine = engine.getStartWorkFlowList(leave.getId(), 1, 20);
		assertEquals(1, mine.size());
		// Once fully approved, the flow shows status 4 in the applicant's own list; the next test
		// expects 5 after a rejection.
		assertEquals(4, mine.get(0).status);
		List<AuditOpi> opinions = engine.getAuditOpinionList(40001005, mine.get(0).pid);
		assertTrue(opinions.stream().anyMatch(o -> "批准".equals(o.content)));
		// With nothing left to do, the task count comes back null, not as an empty list.
		assertEquals(null, login("8001").getTaskCount());
	}

	/** Asked, sent back and rejected (ApprovalDetailActivity, BackStepActivity): 王强 asks 张伟, who answers; handed on to 张伟, it goes back to 王强, who rejects it. */
	@Test
	public void leaveIsAskedAboutSentBackAndRejected() {
		TalkEngine engine = login("8002");
		// Business id 1 is the same id that listsLoadTheirNextPageWithoutRepeatingARow opens
		// OAApplyListActivity with.
		PendingBiz biz = engine.getWorkFlows(1, 0, 20).get(0);
		biz.taskType = 40001005;
		biz.reason = "家中有事";
		engine.setPendingBiz(biz);
		biz.proInsId = choose(engine.getNextApproverList(engine.getPendingBiz()), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));

		engine = login("8003");
		// Syncing the three employees fills getEmployees, where the asked person's id is looked up
		// by name.
		assertEquals(3, engine.synEmployees());
		biz = todo(engine);
		biz.askingUserId = String.valueOf(engine.getEmployees().values().stream().filter(e -> "张伟".equals(e.getName())).findFirst().get().getId());
		biz.mycomment = "可以吗";
		assertTrue(engine.askingWorkFlow(biz));
		engine = login("8001");
		biz = todo(engine);
		biz.initCurOper();
		// Being asked sets curOper to 2, and optType 2 sends the answer back, so 8003 can then
		// approve it.
		assertEquals(2, biz.curOper);
		biz.optType = 2;
		biz.mycomment = "可以";
		assertTrue(engine.launchWorkFlow(biz));
		approve("8003", "同意", "张伟");

		engine = login("8001");
		biz = todo(engine);
		// The first step offered for sending back is taken; afterwards the to-do sits with 8003
		// again, who rejects it.
		biz.backActId = engine.getBackStepList(biz).getNodes().get(0).id;
		biz.mycomment = "补充";
		assertTrue(engine.getOAstepReturn(biz));
		engine = login("8003");
		biz = todo(engine);
		biz.mycomment = "不批";
		assertTrue(engine.rejectTask(biz));
		// A rejected application shows status 5 in its applicant's list.
		assertEquals(5, login("8002").getStartWorkFlowList(1, 1, 20).get(0).status);
	}

	/** BackStepActivity: a step with people tapped, then one without, is not sent back to with the first one's people. */
	@Test
	public void aStepWithoutPeopleTappedAfterOneWithPeopleIsNotSentBack() {
		// BackStepActivity works on the engine's current application, so an empty one is set for
		// 8003 first.
		login("8003").setPendingBiz(new PendingBiz());
		// The replaced reply offers two steps: the first with one person, the second with none.
		backend.es("SFQueryFlowBackActivityReq", r -> EServer.Reply.ok().tag("count", 2).raw("<objs><obj><id>a1</id><title>申请</title><users><user>"
				+ "<userId>202</userId><userName>李娜</userName></user></users></obj><obj><id>a2</id><title>部门审批</title><users></users></obj></objs>\n"));
		Activity back = screen(BackStepActivity.class, new Intent());
		ListView steps = back.findViewById(R.id.common_list_view);
		// The first step is tapped and then the second. The submit must then ask for a person
		// rather than send to the second step with the first step's person.
		steps.performItemClick(steps.getChildAt(0), 0, 0);
		steps.performItemClick(steps.getChildAt(1), 1, 1);
		back.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.choose_person), ShadowToast.getTextOfLatestToast());
	}

	/** The first of the user's to-dos, opened as ApprovalDetailActivity opens it. */
	private static PendingBiz todo(TalkEngine engine) {
		// Opens the first item of the first to-do kind. For a user with nothing to do this fails,
		// since getTaskCount returns null then.
		engine.setCurrTaskModel(engine.getTaskCount().get(0));
		PendingBiz biz = engine.getPendingBizList(1, 20).get(0);
		biz.isBegin = 2;
		return engine.getPendingBiz(biz.taskType, (int) biz.proInsId, biz);
	}

	/** OAActivity lists all documents (opt 3); the one sent to 8002 reads as read once OAFormDetailActivity has opened it. */
	@Test
	public void documentSentToMeIsReadOnceOpened() {
		TalkEngine engine = login("8002");
		// Before opening, the document's status is "5"; after getDoc has opened it, the next
		// listing shows "2".
		DocInfo doc = engine.getDocList(3, "", "", "", 1, 20).get(0);
		assertEquals("5", doc.getStatus());
		assertEquals("张伟", engine.getDoc(3, doc.getpId(), doc.getDocId()).getAuthor());
		assertEquals("2", engine.getDocList(3, "", "", "", 1, 20).get(0).getStatus());
	}

	@Test
	public void noticeIsReadAndGivenFeedback() {
		TalkEngine engine = login("8002");
		List<Notice> notices = engine.getNoticeList(1, 20);
		assertEquals(2, notices.size());
		// The first notice's flag is 0 until getNotice has opened it, then 1.
		assertEquals(0, notices.get(0).getFlag());
		long id = notices.get(0).getId();
		assertEquals(notices.get(0).getTitle(), engine.getNotice(id).getTitle());
		assertEquals(1, engine.getNoticeList(1, 20).get(0).getFlag());
		long type = engine.getNoticeType().get(0).getId();
		// The feedback takes the notice id, a notice type id, its text, an empty string and no
		// voice clips.
		assertTrue(engine.saveFeedback(id, type, "请提前通知座位", "", new ArrayList<>()));
		List<FeedbackInfo> feedback = engine.queryFeedback(id);
		assertEquals(1, feedback.size());
		assertEquals("请提前通知座位", feedback.get(0).getContent());
	}

	@Test
	public void dailyReportIsWrittenReviewedAndCommented() {
		TalkEngine engine = login("8002");
		String today = DateUtil.getDate();
		WorkReport report = new WorkReport();
		// The report and its item both use opt type 1. A queryWorkReport over today alone must
		// then show the report as written.
		report.setOptType((byte) 1);
		report.setState(1);
		report.setDate(today);
		report.setSubject("日报");
		WorkReportContent item = new WorkReportContent();
		item.setOptType((byte) 1);
		item.setStartTime("09:00");
		item.setEndTime("10:00");
		item.setContent("拜访华东贸易");
		List<WorkReportContent> items = new ArrayList<>();
		items.add(item);
		report.setContents(items);
		assertTrue(engine.saveWorkReport(report));
		assertTrue(engine.queryWorkReport(today, today, 1, 20).get(0).isWrited());

		// 8001 reviews the report that 8002 wrote, and the review then marks 8002's report as
		// reviewed.
		engine = login("8001");
		List<WorkReport> toReview = engine.getCheckWorkReportList(1, 20);
		assertEquals(1, toReview.size());
		long id = toReview.get(0).getReportId();
		assertEquals("拜访华东贸易", engine.viewWorkReport(id).getContents().get(0).getContent());
		assertTrue(engine.addWorkReportReview(id, "很好"));

		engine = login("8002");
		List<WorkReportReview> reviews = engine.loadWorkReportReview(id);
		assertEquals(1, reviews.size());
		assertEquals("很好", reviews.get(0).getReviewContent());
		assertTrue(engine.queryWorkReport(today, today, 1, 20).get(0).isReview());
	}

	@Test
	public void checkInAndAttendanceAreListedInTheirHistories() {
		TalkEngine engine = login("8002");
		SignInHistory here = new SignInHistory();
		here.setName("华东贸易公司");
		here.setAddress("上海市浦东新区一号");
		here.setLat(31.2);
		here.setLon(121.5);
		here.setContent("拜访客户");
		here.setFlag(0);
		assertTrue(engine.doSignIn(here));
		String today = DateUtil.getDate();
		// The range from 00:00:00 to 23:59:59 of today covers the whole day, so the one check-in
		// must fall inside it.
		List<SignInHistory> history = engine.getSignInHistoryList(engine.getUser().getVasUserId(), 1, "", 0, 0, 20,
				today + " 00:00:00", today + " 23:59:59", "", "");
		assertEquals(1, history.size());
		assertEquals("拜访客户", history.get(0).getContent());

		AttendanceInfo place = engine.getAttendancePlace().get(0);
		// The first attendance place is sent with data source 1 and type 4, and the history must
		// return that type with today's date.
		place.setDataFrom(1);
		place.setType(4);
		assertEquals(Integer.valueOf(1), engine.makeAttendance(place));
		List<AttendanceInfo> clocked = engine.getAttendanceHistory();
		assertEquals(1, clocked.size());
		assertEquals(4, clocked.get(0).getType());
		assertEquals(today, clocked.get(0).getDate());
	}

	/** AddCheckInDeptsActivity for the general manager, whose department is the company, after a colleague list built the tree: the departments whose check-ins he may see. */
	@Test
	public void companyManagerGetsHisCheckInDepartments() throws Exception {
		TalkEngine engine = login("8001");
		assertEquals(3, engine.synDepData());
		// The departments may reach the local store after synDepData returns. The loop therefore
		// reloads the store every 50 ms, for at most 100 rounds (five seconds), until three
		// departments are there.
		for (int i = 0; i < 100 && engine.getDepartments().size() < 3; i++) {
			Thread.sleep(50);
			engine.loadDatabase();
		}
		// The tree is built before the authority query, as a colleague list builds it before
		// AddCheckInDeptsActivity opens.
		engine.setTreeData();
		assertTrue(engine.getCheckInAuthorityDeptList(engine.getUser().getVasUserId()).stream()
				.anyMatch(d -> "销售部".equals(d.getName())));
	}

	/** A place near the check-in, as the nearby query gives it, keeps its address apart from its distance. */
	@Test
	public void aNearbyPlaceKeepsItsAddress() throws Exception {
		TalkEngine engine = login("8002");
		JsonObject address = new JsonObject();
		address.addProperty("cusAddress", "上海市浦东新区一号");
		address.addProperty("x", "31.2");
		address.addProperty("y", "121.5");
		JsonArray addresses = new JsonArray();
		addresses.add(address);
		// The address is added to client company 1 at the same coordinates as the query centre, so
		// its distance comes back as "0".
		backend.state.find("clientCompanies", "cusId", "1").add("addresses", addresses);
		InterestInfo place = new SignInManager(app).getInterestList(engine.getUser().getVasUserId(), "", "31.2", "121.5", 1, 20, "", "1000", "").get(0);
		assertEquals("上海市浦东新区一号", place.getAddress());
		assertEquals("0", place.getDistance());
	}

	@Test
	public void videoConferenceListShowsTheBackendsMeetings() {
		List<VideoConferenceInfo> meetings = login("8002").getVideoConferenceListQuery();
		assertEquals(2, meetings.size());
		assertTrue(meetings.stream().anyMatch(m -> "周例会".equals(m.getTopic())));
	}

	@Test
	public void noticeFeedbackNeedsItsTypeAndShowsItsVoicesInOrder() {
		TalkEngine engine = login("8002");
		long id = engine.getNoticeList(1, 20).get(0).getId();
		Activity form = screen(OAFeedbackActivity.class, new Intent().putExtra(OANoticeActivity.URL_PARAM, id));
		((EditText) form.findViewById(R.id.oa_feedback_edit)).setText("请提前通知座位");
		// Submitting before a type is chosen must show the missing-type toast and save nothing.
		form.findViewById(R.id.down_text_btn).performClick();
		assertEquals(app.getString(R.string.oa_notice_feedback_type_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, engine.queryFeedback(id).size());

		List<SpeechReport> voices = new ArrayList<>();
		// Two clips of 3 and 4 seconds. The notice screen must show them in that order on its
		// first two voice buttons, each time followed by the ” sign, and must hide the third
		// button.
		for (String seconds : new String[] { "3", "4" }) {
			SpeechReport voice = new SpeechReport();
			voice.setPath("voice" + seconds + ".amr");
			voice.setDuringTime(seconds);
			voices.add(voice);
		}
		assertTrue(engine.saveFeedback(id, engine.getNoticeType().get(0).getId(), "语音说明", "", voices));
		Activity notice = screen(OANoticeActivity.class, new Intent().putExtra(OANoticeActivity.URL_PARAM, id)
				.putExtra(OANoticeActivity.FROM_PARAM, 36));
		View one = notice.findViewById(R.id.oa_notice_feedback_voice_one_btn);
		View two = notice.findViewById(R.id.oa_notice_feedback_voice_two_btn);
		assertTrue(one.isShown() && two.isShown());
		assertFalse(notice.findViewById(R.id.oa_notice_feedback_voice_three_btn).isShown());
		assertEquals("3”", ((TextView) one.findViewById(R.id.oa_notice_feedback_voice_one_time)).getText().toString());
		assertEquals("4”", ((TextView) two.findViewById(R.id.oa_notice_feedback_voice_two_time)).getText().toString());
	}

	/** A feedback whose file follows a voice clip lists that file under the notice. */
	@Test
	public void feedbackFileAfterAVoiceClipIsListed() {
		TalkEngine engine = login("8002");
		long id = engine.getNoticeList(1, 20).get(0).getId();
		assertTrue(engine.saveFeedback(id, engine.getNoticeType().get(0).getId(), "附件说明", "", new ArrayList<SpeechReport>()));
		// The saved comment's file list is edited in the backend directly: a sound clip of type 2
		// first, then a spreadsheet of type 1. The attachment layout must then hold exactly one
		// entry.
		JsonArray files = backend.state.all("noticeComments").get(0).getAsJsonArray("files");
		for (String[] f : new String[][] { { "sound0", "voice.amr", "3", "2" }, { "座位表.xls", "seats.xls", "2048", "1" } }) {
			JsonObject file = new JsonObject();
			file.addProperty("attName", f[0]);
			file.addProperty("attPath", f[1]);
			file.addProperty("attSize", f[2]);
			file.addProperty("attType", f[3]);
			files.add(file);
		}
		Activity notice = screen(OANoticeActivity.class, new Intent().putExtra(OANoticeActivity.URL_PARAM, id)
				.putExtra(OANoticeActivity.FROM_PARAM, 36));
		ViewGroup affix = notice.findViewById(R.id.oa_notice_feedback_affix_layout);
		assertEquals(View.VISIBLE, affix.getVisibility());
		assertEquals(1, affix.getChildCount());
	}

	/** The camera left without a photo, the feedback is still sent. */
	@Test
	public void feedbackIsSentAfterTheCameraIsLeftWithoutAPhoto() {
		// External storage is reported as mounted, with block counts registered, before the
		// feedback screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		TalkEngine engine = login("8002");
		long id = engine.getNoticeList(1, 20).get(0).getId();
		Activity form = screen(OAFeedbackActivity.class, new Intent().putExtra(OANoticeActivity.URL_PARAM, id));
		// Context item 0 starts the camera. The cancelled result with null data must not stop the
		// later send.
		form.onContextItemSelected(new RoboMenuItem(0));
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(form).receiveResult(camera, Activity.RESULT_CANCELED, null);
		form.findViewById(R.id.oa_feedback_type_btn).performClick();
		chooseFirst();
		((EditText) form.findViewById(R.id.oa_feedback_edit)).setText("请提前通知座位");
		form.findViewById(R.id.down_text_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, engine.queryFeedback(id).size());
	}

	/** The first entry of the single-choice dialog that the screen opened, then its OK button. */
	private static void chooseFirst() {
		// Idling first lets the screen show the dialog that the click asked for, so
		// getLatestDialog returns that dialog.
		ShadowLooper.idleMainLooper();
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 0 picks the first entry, and the positive button then confirms it.
		types.getListView().performItemClick(null, 0, 0);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void applicationFormsShowWhatTheySend() {
		TalkEngine engine = login("8002");
		applyList(engine, "5");
		Activity leave = screen(OAApplicationDetailActivity.class, new Intent().putExtra("selected_index", 40001005).putExtra("position", 0));
		// The key labels of the second and sixth items must end with the leave type and leave
		// reason texts.
		assertTrue(((TextView) leave.findViewById(R.id.item_2).findViewById(R.id.key)).getText().toString().endsWith("请假类型"));
		assertTrue(((TextView) leave.findViewById(R.id.item_6).findViewById(R.id.key)).getText().toString().endsWith("请假事由"));

		// the expense kind that takes no photos offers no photo button
		applyList(engine, "0");
		Activity expense = screen(ReimbursementActivity.class, new Intent().putExtra("selected_index", 40001000).putExtra("position", 0));
		assertFalse(expense.findViewById(R.id.reimbursement_upload_img).isShown());

		// an after-sale application needs its chassis number and its vehicle type
		applyList(engine, "3");
		Activity afterSale = screen(ApplyAfterSaleActivity.class, new Intent().putExtra("selected_index", 40001003).putExtra("position", 0));
		((EditText) afterSale.findViewById(R.id.apply_after_sale_number_edit)).setText("CC-001");
		((EditText) afterSale.findViewById(R.id.apply_after_sale_service_unit_edit)).setText("浦东服务站");
		// Submitting with the chassis number empty shows its toast. Once that is filled in, the
		// vehicle type is the next missing field, and no screen is started.
		afterSale.findViewById(R.id.attendance_btn).performClick();
		assertEquals(app.getString(R.string.apply_after_sale_underpan_null), ShadowToast.getTextOfLatestToast());
		((TextView) afterSale.findViewById(R.id.apply_after_sale_underpan_text)).setText("LZ0001");
		((EditText) afterSale.findViewById(R.id.apply_after_sale_customer_unit_edit)).setText("华东贸易公司");
		((EditText) afterSale.findViewById(R.id.apply_after_sale_phone_number_edit)).setText("13900000002");
		afterSale.findViewById(R.id.attendance_btn).performClick();
		assertEquals(app.getString(R.string.apply_after_sale_motorcycle_type_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(afterSale).getNextStartedActivity());
		// sent with its parts, as OAApplicationRegistryauthorityActivity sends it: the approver reads them back, each with its price
		PendingBiz biz = engine.getLeaveFlows().get(0);
		biz.taskType = 40001003;
		// Parts are "name-price" strings, and the approver reads each price with two decimals: 35
		// as 35.00 and 120.5 as 120.50.
		biz.partsPrice = new HashMap<>(Map.of(0, "滤芯-35", 1, "机油-120.5"));
		engine.setPendingBiz(biz);
		biz.proInsId = choose(engine.getNextApproverList(biz), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));
		assertEquals(Map.of(0, "滤芯-35.00", 1, "机油-120.50"), todo(login("8003")).partsPrice);
		// an expense sent with its rows ("typeId-money", as ReimbursementActivity keeps them): the approver reads their total and its date
		engine = login("8002");
		biz = engine.getWorkFlows(3, 0, 20).get(0);
		biz.taskType = 40001000;
		// Rows are "typeId-money" strings, so the approver's total is 35 + 120.5 = 155.50, and the
		// approval also carries a non-empty date.
		biz.map = new HashMap<>(Map.of(0, "1-35", 1, "2-120.5"));
		engine.setPendingBiz(biz);
		biz.proInsId = choose(engine.getNextApproverList(biz), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));
		PendingBiz approval = todo(login("8003"));
		assertEquals("155.50", approval.sum);
		assertFalse(approval.applyDate.isEmpty());
	}

	/** The expense form: the amount typed in an added row goes to that row, not to the row touched before. */
	@Test
	public void amountOfAnAddedRowKeepsTheFirstRowsAmount() {
		TalkEngine engine = login("8002");
		Activity expense = expenseWithFirstRow(engine, "35");
		// A second row is added, then the first row's amount is touched and then the second's
		// before typing. The amount must land in the last touched row, leaving row 0 at 35.
		expense.findViewById(R.id.reimbursement_add_btn).performClick();
		touch(amount(expense, 0));
		touch(amount(expense, 1));
		amount(expense, 1).setText("50");
		expense.findViewById(R.id.attendance_btn).performClick();
		// The application that the submit leaves on the engine keys its rows by index.
		Map<Integer, String> rows = engine.getLeaveFlows().get(0).map;
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).endsWith("-35"));
		assertTrue(rows.get(1).endsWith("-50"));
	}

	/** The expense form: a row deleted while the total is 1,000 or more, the amount typed on in the focused row makes the total. */
	@Test
	public void typingOnAfterARowIsDeletedFromATotalOverAThousand() {
		TalkEngine engine = login("8002");
		Activity expense = expenseWithFirstRow(engine, "1200");
		// Row 0 holds 1200 and row 1 gets 5, a total of 1205. With row 0 touched, row 1 is deleted
		// and row 0 is changed to 1300, so the sum must be 1300.00 with nothing from the deleted
		// row.
		expense.findViewById(R.id.reimbursement_add_btn).performClick();
		touch(amount(expense, 1));
		amount(expense, 1).setText("5");
		touch(amount(expense, 0));
		row(expense, 1).findViewById(R.id.reimbursement_clear_btn).performClick();
		amount(expense, 0).setText("1300");
		expense.findViewById(R.id.attendance_btn).performClick();
		assertEquals("1300.00", engine.getLeaveFlows().get(0).sum);
	}

	/** The expense form of the kind that takes no photos, its first row given the first type and the amount. */
	private Activity expenseWithFirstRow(TalkEngine engine, String money) {
		applyList(engine, "0");
		Activity expense = screen(ReimbursementActivity.class, new Intent().putExtra("selected_index", 40001000).putExtra("position", 0));
		((EditText) expense.findViewById(R.id.reimbursement_content_edit)).setText("出差打车");
		// The type spinner opens a single-choice dialog, where chooseFirst takes the first type.
		row(expense, 0).findViewById(R.id.reimbursement_spinner).performClick();
		chooseFirst();
		// The amount field is touched before the text is set, as a user would tap it first.
		touch(amount(expense, 0));
		amount(expense, 0).setText(money);
		return expense;
	}

	private static void touch(View v) {
		// Sends only an ACTION_DOWN at (1,1) with zero times and no meta state; no ACTION_UP
		// follows.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Rows are the children of the content layout in screen order, with row 0 first.
	 */
	private static View row(Activity expense, int i) {
		return ((ViewGroup) expense.findViewById(R.id.reimbursement_content_ll)).getChildAt(i);
	}

	private static EditText amount(Activity expense, int i) {
		return (EditText) row(expense, i).findViewById(R.id.reimbursement_num_edit);
	}

	@Test
	public void dailyReportWrittenOnItsScreenIsSavedUnderItsDate() {
		login("8002");
		String today = DateUtil.getDate();
		Activity add = screen(AddWorkReportActivity.class, new Intent().putExtra("type", AddWorkReportActivity.TYPE_ADD).putExtra("date", today));
		// The add layout is clicked before the content field is filled, as on the screen.
		add.findViewById(R.id.add_report_layout).performClick();
		((EditText) add.findViewById(R.id.content_item_txt)).setText("拜访华东贸易");
		add.findViewById(R.id.attendance_btn).performClick();
		ShadowLooper.idleMainLooper();
		String subject = ((TextView) add.findViewById(R.id.report_title)).getText().toString();
		// The subject that the screen built must start with the date and be stored unchanged under
		// today's report.
		assertTrue(subject.startsWith(today));
		assertEquals(subject, backend.state.find("workReports", "date", today).get("subject").getAsString());
	}

	/** 点击加载更多 on 公告 (rows counted from 1, both ends in) and on 申请's process list (from 0, the end left out): each of 24 rows comes once. */
	@Test
	public void listsLoadTheirNextPageWithoutRepeatingARow() {
		login("8002");
		JsonObject def = backend.state.find("flowDefinitions", "businessTypeId", 1);
		// Each round adds a copy of the first notice and of the kind-1 definition, each with its
		// own title. With the two existing notices and the extra 请假申请2 definition, both lists must
		// reach 24 rows.
		for (int i = 3; i <= 24; i++) {
			backend.state.add("notices", "bulletinId", backend.state.all("notices").get(0).deepCopy()).addProperty("title", "第" + i + "期周报通知");
			backend.state.add("flowDefinitions", "processDefId", def.deepCopy()).addProperty("processBaseName", "请假申请" + i);
		}
		backend.state.add("flowDefinitions", "processDefId", def.deepCopy()).addProperty("processBaseName", "请假申请2");
		// OAActivity's 公告 tab
		OAActivity oa = (OAActivity) screen(OAActivity.class, new Intent());
		((TabHost) oa.findViewById(R.id.tabhost)).setCurrentTab(1);
		for (Activity list : new Activity[] { oa.getLocalActivityManager().getCurrentActivity(),
				screen(OAApplyListActivity.class, new Intent().putExtra("OA_TYPE", (byte) 41).putExtra("selected_bussid", 1L).putExtra("selected_index", 40001005)) }) {
			ListView rows = list.findViewById(R.id.oa_list_view);
			// The first page holds 20 rows. Clicking the parent of the loading view asks for the
			// next page, which must add the remaining 4.
			assertEquals(20, rows.getCount() - rows.getFooterViewsCount());
			((View) list.findViewById(R.id.moreLoading).getParent()).performClick();
			ShadowLooper.idleMainLooper();
			int loaded = rows.getCount() - rows.getFooterViewsCount();
			// Distinct titles show that no row came twice: 24 rows must give 24 titles.
			HashSet<String> titles = new HashSet<>();
			for (int i = 0; i < loaded; i++) {
				Object row = rows.getItemAtPosition(i);
				titles.add(row instanceof Notice ? ((Notice) row).getTitle() : ((PendingBiz) row).processBaseName);
			}
			assertEquals(24, loaded);
			assertEquals(24, titles.size());
		}
	}

	/** 公文's 搜索 and 清除 start from the first page, and 点击加载更多 on a search's rows keeps its word. */
	@Test
	public void documentSearchReplacesTheListAndItsNextPageKeepsTheWord() {
		login("8002");
		// Adds 22 copies of the first document, each with its own title.
		for (int i = 2; i <= 23; i++) {
			backend.state.add("documents", "docId", backend.state.all("documents").get(0).deepCopy()).addProperty("title", "第" + i + "号发文");
		}
		OAActivity oa = (OAActivity) screen(OAActivity.class, new Intent());
		((TabHost) oa.findViewById(R.id.tabhost)).setCurrentTab(2);
		Activity docs = oa.getLocalActivityManager().getCurrentActivity();
		ListView rows = docs.findViewById(R.id.oa_list_view);
		((View) docs.findViewById(R.id.moreLoading).getParent()).performClick();
		ShadowLooper.idleMainLooper();
		EditText word = docs.findViewById(R.id.serach_edittext);
		word.setText("考勤");
		docs.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The single match fills the list alone, with no footer counted.
		assertEquals(1, rows.getCount());
		assertEquals("关于加强考勤管理的通知", ((DocInfo) rows.getItemAtPosition(0)).getTitle());
		word.setText("不存在的文件");
		docs.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		// A search with no match hides the list, and 清除 then brings back the first 20 rows.
		assertEquals(View.GONE, rows.getVisibility());
		docs.findViewById(R.id.client_clear_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(20, rows.getCount() - rows.getFooterViewsCount());
		word.setText("号发文");
		docs.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		((View) docs.findViewById(R.id.moreLoading).getParent()).performClick();
		ShadowLooper.idleMainLooper();
		// The search on 号发文 and its next page together must give exactly 22 rows, with 第2号发文 at
		// index 21, so the second page kept the word.
		assertEquals(22, rows.getCount());
		assertEquals("第2号发文", ((DocInfo) rows.getItemAtPosition(21)).getTitle());
	}

	/** JointlySignActivity and ApprovalListActivity, paused (screen off) while they load, show what they loaded once back. */
	@Test
	public void screensPausedWhileTheyLoadShowTheirRowsOnceBack() {
		TalkEngine engine = login("8002");
		PendingBiz biz = engine.getWorkFlows(1, 0, 20).get(0);
		biz.taskType = 40001005;
		engine.setPendingBiz(biz);
		List<Runnable> queued = new ArrayList<>();
		// Tasks are now queued instead of run, so the screen is paused and resumed before any load
		// finishes. Running the queue and idling then delivers the results to the resumed screen.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Activity sign = Robolectric.buildActivity(JointlySignActivity.class).setup().pause().resume().get();
		queued.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		// The main layout must hold one child once the queued load has been delivered.
		assertEquals(1, ((ViewGroup) sign.findViewById(R.id.main_layout)).getChildCount());
		biz.proInsId = choose(engine.getNextApproverList(biz), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));
		engine = login("8003");
		engine.setCurrTaskModel(engine.getTaskCount().get(0));
		// The queue is emptied so that only the list screen's tasks run next.
		queued.clear();
		Activity list = Robolectric.buildActivity(ApprovalListActivity.class, new Intent().putExtra("selected_index", 40001005)).setup().pause().resume().get();
		queued.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		ListView rows = list.findViewById(R.id.common_list_view);
		// 8003's single to-do must be the only row, with footers left out of the count.
		assertEquals(1, rows.getCount() - rows.getFooterViewsCount());
	}

	/** A product change with two products sends each of them. */
	@Test
	public void productChangeSendsEachOfItsProducts() {
		TalkEngine engine = login("8002");
		PendingBiz biz = engine.getWorkFlows(1, 0, 20).get(0);
		biz.taskType = 40001009;
		biz.mProductInfoList = new ArrayList<>();
		for (String name : List.of("轴承", "齿轮")) {
			ProductInfo product = new ProductInfo();
			product.setName(name);
			biz.mProductInfoList.add(product);
		}
		// Asking for the next approvers already stores the instance with its form.
		// EServer.Request.numbered must find both products in the products field, numbered from 1.
		long proInsId = engine.getNextApproverList(biz).getProInsId();
		String sent = backend.state.find("flowInstances", "processInstId", proInsId).getAsJsonObject("form").get("products").getAsString();
		assertEquals(2, EServer.Request.numbered(sent, "product", 1).size());
	}
}
