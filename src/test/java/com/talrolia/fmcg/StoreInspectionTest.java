/*
 * Robolectric tests that drive the store-inspection screens and engine against a local Backend
 * built fresh for each test from the seed file. start() resets the TalkEngine, FmcgEngine and
 * FmcgDBUtils singletons so each test gets its own engines and database helper, then signs in user
 * 202 of company 101. Data moves from the backend's daily download into local SQLite tables. A
 * visit is then recorded, filled in and uploaded through UploadingService, and the backend state
 * and history are read back. Two tests call dailyDownloadFillsTheLocalDatabase() as their setup,
 * so its assertions also gate them.
 */
package com.talrolia.fmcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.model.XunDianHistory;
import com.talrolia.fmcg.service.UploadingService;
import com.talrolia.fmcg.ui.AuctionListActivity;
import com.talrolia.fmcg.ui.AuctionManageEdit;
import com.talrolia.fmcg.ui.XunDianActivity;
import com.talrolia.fmcg.util.FmcgDBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;

/** Store inspection against the replacement backend: opening, the daily download, a visit, a new shop. */
@RunWith(RobolectricTestRunner.class)
public class StoreInspectionTest {
	private Backend backend;
	private Application app;
	private User user;

	@Before
	public void start() throws Exception {
		// The host is set before any engine is created in this test, so the network code it builds
		// reaches the Backend on this machine.
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = new Backend("stubs/backend/seed.json");
		// The ports are IM, EServer, HTTP and file, in that order; 0 takes a free port, and only
		// EServer is fixed at 9091. The XMPP port comes from the ezgc.port.xmpp property, or 5222
		// by default.
		backend.start(0, 9091, 0, 0);
		app = RuntimeEnvironment.getApplication();
		// each test has its own app folder: the engines and the database helper start again
		TalkEngine.clearInstance(app);
		// Nulling these static fields makes the next getInstance() build a new object for this
		// test's app. The field names are looked up as strings, so renaming a field makes
		// getDeclaredField throw NoSuchFieldException here.
		for (Class<?> c : new Class<?>[] { FmcgEngine.class, FmcgDBUtils.class }) {
			Field f = c.getDeclaredField(c == FmcgEngine.class ? "mEngine" : "fmcgDBUtils");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Ids 202 and 101 are the user and company used in every download and query below, and
		// Constants.userId is a separate static that is set to match.
		user = new User();
		user.setVasUserId(202);
		user.setVasCompanyId(101);
		user.setUserName("8002");
		TalkEngine.getInstance(app).setUser(user);
		Constants.userId = 202;
	}

	@After
	public void stop() {
		// The client network is closed before backend.stop() shuts the servers down.
		TalkEngine.getInstance(app).getEServerNetwork().close();
		backend.stop();
	}

	@Test
	public void opensWithFourTabsAndStartsTheUploadService() {
		// setup() runs the activity through create, start and resume, and the started service is
		// recorded by the shadow application rather than run.
		XunDianActivity screen = Robolectric.buildActivity(XunDianActivity.class, new Intent().putExtra("check", true))
				.setup().get();
		assertEquals(4, ((TabHost) screen.findViewById(R.id.tabhost)).getTabWidget().getChildCount());
		assertEquals(UploadingService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void dailyDownloadFillsTheLocalDatabase() {
		FmcgEngine engine = FmcgEngine.getInstance(app);
		SQLiteDatabase db = FmcgDBUtils.getInstance(app).getWriteDataBase();
		// The seed yields two plan/customer entries. The string "1,2" passed to the calls that
		// follow lists ids 1 and 2.
		assertEquals(2, engine.downLoadPlanAndCustomerList(db, 202, 101).size());
		assertTrue(engine.downQueryPartolSell(db, "1,2"));
		assertTrue(engine.queryPartolLively(db, 202, 101, "1,2"));
		assertTrue(engine.queryDictList(db, 202, 101));
		assertTrue(engine.querySimilarBase(db, 202, 101, "1,2"));
		assertTrue(engine.queryCompeteMessageDistirbution(db, 101, "1,2", engine.getDowmLoadProduct(101)));
		assertTrue(engine.queryCompeteMessageDistirbutionOne(db, 101, "1,2"));
		// The daily templates read here are the input to getDownLoadDailItem, so this call must
		// come after the other downloads and before that one.
		List<DailyInfo> templates = engine.getDownLoadDail(db);
		assertTrue(engine.getDownLoadDailItem("1,2", templates, db));

		FmcgDBUtils local = FmcgDBUtils.getInstance(app);
		// Each expected count comes from the seed data as stored by the downloads above.
		assertEquals(2, local.selectAllVisitInfos(202).size());
		assertEquals(2, local.getAllPromotionsListByShopId(1, 0).size());
		assertEquals(2, local.getShowVividCheckItemInfo(0, 1).size());
		assertEquals(2, local.getDictionaryByType(8, 101).size());
		assertEquals(2, local.selectConditionList(1, 0).size());
		assertEquals(1, local.getAllDaily(0, 4).size());
	}

	@Test
	public void visitIsUploadedAndListedInTheHistory() throws Exception {
		// This runs the full download first, so a failure there also fails this test.
		dailyDownloadFillsTheLocalDatabase();
		FmcgEngine engine = FmcgEngine.getInstance(app);
		FmcgDBUtils local = FmcgDBUtils.getInstance(app);
		ArrivedInfo arrived = new ArrivedInfo();
		arrived.setCustomerId(1);
		arrived.setPlanId(1);
		arrived.setSaveUserId(202);
		// The returned record id keys every visit row written below, so it must be positive.
		long recordId = engine.doArriveIn(arrived).getRecordId();
		assertTrue(recordId > 0);

		VisitFlowInfo flow = new VisitFlowInfo();
		flow.setRecordId(recordId);
		List<VividCheckItemInfo> vivid = local.getShowVividCheckItemInfo(recordId, 1);
		vivid.get(0).setIsCheck(1);
		// Ticking the first item lets the upload be checked later, where the backend's first check
		// item must read "1".
		flow.setVicidId(local.insertOrUpdateVividCheckInfo(vivid, recordId));
		TouInStoreInfo tour = new TouInStoreInfo();
		tour.setmShopId("1");
		tour.setSummaryId("5");
		tour.setSummaryContent("端架已补货");
		tour.setUserId("202");
		// The summary content saved here is what the backend later holds as the record's "brief".
		flow.setCommentId(local.saveTouInStoreInfo(true, tour));
		// a competitor entered on its screen, its check 排面数 typed in as the keyboard does
		AuctionManageEdit similar = Robolectric.buildActivity(AuctionManageEdit.class,
				new Intent().putExtra("param_customer_id", 1L).putExtra("param_record_id", recordId)).setup().get();
		// Each click opens a list dialog. Choosing position 0 and confirming fills the field, and
		// idling the main looper lets the dialog's callbacks run before the next click.
		for (int choice : new int[] { R.id.fmcg_auction_manage_new_relevance, R.id.fmcg_auction_manage_new_type }) {
			similar.findViewById(choice).performClick();
			AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
			list.getListView().performItemClick(null, 0, 0);
			list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		((TextView) similar.findViewById(R.id.fmcg_auction_manage_new_retail_price)).setText("6.50");
		// Text goes in through an input connection, as a keyboard sends it, not through setText.
		// The backend later holds "12" as the similar check's value.
		similar.findViewById(R.id.ll_check).findViewById(R.id.tv_value).onCreateInputConnection(new EditorInfo())
				.commitText("12", 1);
		similar.findViewById(R.id.fmcg_auction_manage_new_save).performClick();
		flow.setmAuctionId(1);
		local.updateVistFlowData(flow);
		// The check for shop 1 has its phone emptied, which the backend must reflect after upload.
		ShopInfoCheck check = engine.getInstShopInfoManager().getShopInfoCheckById(0, 1);
		check.setTelephoneNum("");
		check.setVisitRocordId(recordId);
		assertTrue(engine.getInstShopInfoManager().storeShopInfoCheck(check));
		// Marking the visit complete with upload state 0 makes it pending for the upload that
		// follows.
		local.updateTable("visitFlow_table", new String[] { "mIsComplete=1", "mUploadState=0" },
				new String[] { "mRecordId=" + recordId });

		// The remark is set only on the server. It must survive the upload even though the check
		// carries an empty one.
		backend.state.find("fmcgShops", "cusId", 1).addProperty("remark", "老客户，月结"); // the check sends it empty
		ServiceController<UploadingService> upload = Robolectric.buildService(UploadingService.class).create();
		// While uploading runs, ActivityManager reports one task with WorkActivity on top.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, "com.talrolia.fmcg.ui.WorkActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		engine.uploading(recordId, user, upload.get());
		upload.destroy();

		// After a successful upload, no pending visit or upload data is left for user 202.
		assertEquals(0, local.getVisitFlowInfoList(202).size());
		assertEquals(0, engine.getUploadData(202).size());
		assertEquals("端架已补货", backend.state.find("fmcgRecords", "recordId", recordId).get("brief").getAsString());
		JsonObject shop = backend.state.find("fmcgShops", "cusId", 1);
		assertEquals("", shop.get("cusPhone").getAsString());
		assertEquals("901", shop.get("cusParent").getAsString());
		assertEquals("老客户，月结", shop.get("remark").getAsString());
		assertEquals("1", backend.state.find("fmcgChecks", "recordId", recordId).getAsJsonArray("items").get(0)
				.getAsJsonObject().get("check").getAsString());
		assertEquals("12", backend.state.find("fmcgChecks", "kind", "similar").getAsJsonArray("items").get(0)
				.getAsJsonObject().get("value").getAsString());
		// The history is asked for user 202 and shop 1 with an empty filter, page 1 of 20. It must
		// hold exactly this visit, with the seed's shop name and status 1.
		List<XunDianHistory> history = TalkEngine.getInstance(app).getHistoryList(202, 1, "", 1, 20);
		assertEquals(1, history.size());
		assertEquals("联华超市浦东店", history.get(0).getCustomerName());
		assertEquals(1, history.get(0).getStatus());
	}

	@Test
	public void addedShopIsFound() {
		ShopInfo shop = new ShopInfo();
		shop.setCompanyId(101);
		shop.setEmployeeId(202);
		shop.setShopName("新开便利店");
		shop.setShopType("4");
		FmcgEngine engine = FmcgEngine.getInstance(app);
		ShopInfo saved = engine.getInstShopInfoManager().addShopInfo(shop);
		// A positive visit record id shows the backend accepted and stored the shop.
		assertTrue(saved.getVisitRocordId() > 0);
		ShopInfo query = new ShopInfo();
		query.setShopName("新开");
		// A name fragment of "新开", searched on page 1 with 20 per page, must match only the shop
		// just added.
		List<ShopInfo> found = engine.getInstShopInfoManager().findAndCheckShopList(query, 1, 20);
		assertEquals(1, found.size());
		assertEquals(saved.getShopInfoId(), found.get(0).getShopInfoId());
	}

	@Test
	public void savingOneVisitsVividChecksAgainKeepsAnotherVisitsChecks() {
		FmcgDBUtils local = FmcgDBUtils.getInstance(app);
		assertTrue(FmcgEngine.getInstance(app).queryPartolLively(local.getWriteDataBase(), 202, 101, "1,2"));
		List<VividCheckItemInfo> first = local.getShowVividCheckItemInfo(1, 1);
		first.get(0).setIsCheck(1);
		local.insertOrUpdateVividCheckInfo(first, 1);
		// a later visit to the same shop, its checks saved twice with nothing ticked
		List<VividCheckItemInfo> second = local.getShowVividCheckItemInfo(2, 1);
		local.insertOrUpdateVividCheckInfo(second, 2);
		local.insertOrUpdateVividCheckInfo(second, 2);
		assertEquals(1, local.getShowVividCheckItemInfo(1, 1).get(0).getIsCheck());
	}

	@Test
	public void competitorListLoadsAgainAfterAPause() {
		dailyDownloadFillsTheLocalDatabase();
		ArrivedInfo arrived = new ArrivedInfo();
		arrived.setCustomerId(1);
		arrived.setPlanId(1);
		arrived.setSaveUserId(202);
		long recordId = FmcgEngine.getInstance(app).doArriveIn(arrived).getRecordId();
		SimilarInfo similar = new SimilarInfo();
		similar.setShopId(1);
		similar.setUserId(202);
		similar.setRecordId(recordId);
		similar.setRelatedProductId(1);
		similar.setRelatedProduct("橙汁500ml");
		similar.setSiminlarId(1);
		similar.setSiminlar("鲜橙汁500ml");
		similar.setPrice(6.5);
		similar.setItems(new ArrayList<SimilarItemInfo>());
		// One competitor entry for shop 1 and this record is stored locally, so the list should
		// show exactly one row.
		FmcgDBUtils.getInstance(app).editSimilar(similar);
		// the screen is left and shown again before its list has loaded
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTasks are queued here instead of run, so work started by setup and by the resume
		// after the pause waits until the loop below.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		try {
			AuctionListActivity screen = Robolectric.buildActivity(AuctionListActivity.class,
					new Intent().putExtra("param_customer_id", 1L).putExtra("param_record_id", recordId))
					.setup().pause().resume().get();
			// An index loop is used because a running task may queue more tasks onto the same
			// list, which a for-each loop would reject.
			for (int i = 0; i < background.size(); i++) {
				background.get(i).run();
			}
			// Idling the main looper delivers the tasks' results to the screen before the adapter
			// is counted.
			ShadowLooper.idleMainLooper();
			assertEquals(1, ((ListView) screen.findViewById(R.id.spell_list_view)).getAdapter().getCount());
		} finally {
			// Restoring the default executor keeps the queuing from reaching later tests, even
			// when an assertion fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}
}
