package com.talrolia.ezgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrolia.ezgc.model.AttendanceInfo;
import com.talrolia.ezgc.model.AuditOpi;
import com.talrolia.ezgc.model.BaseInfo;
import com.talrolia.ezgc.model.FeedbackInfo;
import com.talrolia.ezgc.model.FlowViewInfo;
import com.talrolia.ezgc.model.NodeApplyChoice;
import com.talrolia.ezgc.model.NodeItem;
import com.talrolia.ezgc.model.Notice;
import com.talrolia.ezgc.model.PendingBiz;
import com.talrolia.ezgc.model.SignInHistory;
import com.talrolia.ezgc.model.StepApply;
import com.talrolia.ezgc.model.TaskModel;
import com.talrolia.ezgc.model.VideoConferenceInfo;
import com.talrolia.ezgc.model.WorkReport;
import com.talrolia.ezgc.model.WorkReportContent;
import com.talrolia.ezgc.model.WorkReportReview;
import com.talrolia.ezgc.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** The OA jobs through TalkEngine and its managers as the screens call them, against the replacement backend. */
@RunWith(RobolectricTestRunner.class)
public class OaJobsTest {
	private Backend backend;
	private Application app;

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		TalkEngine.getInstance(app).getEServerNetwork().close();
		backend.stop();
	}

	/** A login as LoginTasksActivity2 makes it, each user with an engine of its own. */
	private TalkEngine login(String ext) {
		if (TalkEngine.getInstance() != null) {
			TalkEngine.getInstance().getEServerNetwork().close();
		}
		TalkEngine.clearInstance(app);
		TalkEngine engine = TalkEngine.getInstance(app);
		assertTrue(engine.login("888", ext, "123456"));
		return engine;
	}

	/** The approver's side: to-do count, list, detail; JointlySignActivity hands it on to the first offered step and person. */
	private void approve(String ext, String opinion, String nextApprover) {
		TalkEngine engine = login(ext);
		List<TaskModel> counts = engine.getTaskCount();
		assertEquals(1, counts.size());
		assertEquals(1, counts.get(0).getCount());
		engine.setCurrTaskModel(counts.get(0));
		List<PendingBiz> todo = engine.getPendingBizList(1, 20);
		assertEquals(1, todo.size());
		PendingBiz biz = todo.get(0);
		biz.isBegin = 2;
		biz = engine.getPendingBiz(biz.taskType, (int) biz.proInsId, biz);
		assertEquals("家中有事", biz.reason);
		biz.initCurOper();
		assertEquals(1, biz.curOper);
		biz.mycomment = opinion;
		choose(engine.getNextApproverList(biz), nextApprover, biz);
		biz.optType = "manual-validate".equals(biz.workType) ? 3 : 1;
		assertTrue(engine.launchWorkFlow(biz));
	}

	/** The first offered step with the named person checked, as the submit button of the approver screens keeps it. */
	private static StepApply choose(StepApply steps, String name, PendingBiz biz) {
		NodeItem node = steps.getNodes().get(0);
		// a step's split mode makes OAApplicationRegistryauthorityActivity ask for a person; the end asks for none
		assertEquals(node.isNodeFinish() ? 0 : StepApply.STEPTYPE_XOR, steps.getStepType());
		node.isCheck = true;
		List<NodeApplyChoice> checked = new ArrayList<>();
		for (NodeApplyChoice user : node.isNodeFinish() ? new ArrayList<NodeApplyChoice>() : node.checkedUserNodes) {
			if (user.employeeName.equals(name)) {
				user.isCheck = true;
				checked.add(user);
			}
		}
		assertEquals(name == null ? 0 : 1, checked.size());
		node.checkedUserNodes = checked;
		biz.checkedNodes = Collections.singletonList(node);
		return steps;
	}

	@Test
	public void leaveApplicationIsApprovedAndDoneForItsApplicant() {
		TalkEngine engine = login("8002");
		BaseInfo leave = null;
		List<String> forms = new ArrayList<>();
		for (BaseInfo b : engine.getOAManagerInst().getProcessBuss(38)) {
			if ("5".equals(b.getFormCode())) {
				leave = b;
			}
			forms.add(b.getFormCode());
		}
		assertNotNull(leave);
		// OAListActivity opens the dispatch (40001011) and the expense with photos (40001007) from these kinds too
		assertTrue(forms.containsAll(List.of("11", "7")));
		// OAApplyListActivity, OAApplicationDetailActivity.leaveCommit, OAApplicationRegistryauthorityActivity
		PendingBiz biz = engine.getWorkFlows(leave.getId(), 1, 20).get(0);
		biz.taskType = 40001005;
		biz.dateDura = "2";
		biz.reason = "家中有事";
		biz.dateStart = "2026-12-20 09:00";
		biz.dateEnd = "2026-12-21 18:00";
		biz.applyType = 1;
		engine.setPendingBiz(biz);
		biz.proInsId = choose(engine.getNextApproverList(engine.getPendingBiz()), "王强", biz).getProInsId();
		assertTrue(engine.launchWorkFlow(biz));

		approve("8003", "同意", "张伟");
		approve("8001", "批准", null);

		engine = login("8002");
		List<FlowViewInfo> mine = engine.getStartWorkFlowList(leave.getId(), 1, 20);
		assertEquals(1, mine.size());
		assertEquals(4, mine.get(0).status);
		List<AuditOpi> opinions = engine.getAuditOpinionList(40001005, mine.get(0).pid);
		assertTrue(opinions.stream().anyMatch(o -> "批准".equals(o.content)));
		assertEquals(null, login("8001").getTaskCount());
	}

	@Test
	public void noticeIsReadAndGivenFeedback() {
		TalkEngine engine = login("8002");
		List<Notice> notices = engine.getNoticeList(1, 20);
		assertEquals(2, notices.size());
		assertEquals(0, notices.get(0).getFlag());
		long id = notices.get(0).getId();
		assertEquals(notices.get(0).getTitle(), engine.getNotice(id).getTitle());
		assertEquals(1, engine.getNoticeList(1, 20).get(0).getFlag());
		long type = engine.getNoticeType().get(0).getId();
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
		List<SignInHistory> history = engine.getSignInHistoryList(engine.getUser().getVasUserId(), 1, "", 0, 0, 20,
				today + " 00:00:00", today + " 23:59:59", "", "");
		assertEquals(1, history.size());
		assertEquals("拜访客户", history.get(0).getContent());

		AttendanceInfo place = engine.getAttendancePlace().get(0);
		place.setDataFrom(1);
		place.setType(4);
		assertEquals(Integer.valueOf(1), engine.makeAttendance(place));
		List<AttendanceInfo> clocked = engine.getAttendanceHistory();
		assertEquals(1, clocked.size());
		assertEquals(4, clocked.get(0).getType());
		assertEquals(today, clocked.get(0).getDate());
	}

	@Test
	public void videoConferenceListShowsTheBackendsMeetings() {
		List<VideoConferenceInfo> meetings = login("8002").getVideoConferenceListQuery();
		assertEquals(2, meetings.size());
		assertTrue(meetings.stream().anyMatch(m -> "周例会".equals(m.getTopic())));
	}
}
