/*
 * Walks the store inspection screens under Robolectric with native graphics, starting from a stub
 * backend and a real login done in start, and opens each screen through the intents the app itself
 * fires. Each screen is saved as a 480×800 PNG under target/screens/fmcg. next polls the
 * application's started intents and builds the wanted activity from one, and shot waits until a
 * given text is visible before it draws, saves and asserts. Many tests first call
 * downloadAndArrive to fill the local inspection database and sign in at shop 1. Background loads
 * run on AsyncTask's serial executor, so tests queue latches on it to hold a load back or to wait
 * until one is done.
 */
package com.talrolia.fmcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.example.ShowNoticeActivity;

import com.dorraria.conference.activity.ConferenceActivity;
import com.dorraria.conference.server.ConfServer;
import com.talrolia.camera.CameraActivity;
import com.talrolia.camera.GalleryActivity;
import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.utils.DBUtils;
import com.talrolia.ezgc.ui.VideoConferenceListActivity;
import com.talrolia.ezgc.widget.TabHost;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.ui.*;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import backend.Backend;

/** The screens of store inspection, reached as the app reaches them after login, each saved as a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FmcgScreensTest {
	/**
	 * Stub server built from the seed in start and stopped in stop.
	 */
	private Backend backend;
	/**
	 * The Robolectric application; the engines, the database helper and the started-intent queue
	 * are all reached through it.
	 */
	private Application app;

	@Before
	public void start() throws Exception {
		System.setProperty(Constants.SERVER_HOST_PROPERTY, "127.0.0.1");
		backend = new Backend("stubs/backend/seed.json");
		// Only the first two ports are given here; the other two are passed as zero.
		backend.start(9020, 9091, 0, 0);
		app = RuntimeEnvironment.getApplication();
		// each test has its own app folder: the engines and the database helper start again
		TalkEngine.clearInstance(app);
		// Each entry is a class path after com.talrolia.fmcg and then a static field. The first
		// regex drops the last segment to give the class, and the second keeps only that last
		// segment as the field. For util.FmcgDBUtils.fmcgDBUtils this gives class
		// com.talrolia.fmcg.util.FmcgDBUtils and field fmcgDBUtils, which is set to null.
		for (String singleton : new String[] { "FmcgEngine.mEngine", "util.FmcgDBUtils.fmcgDBUtils" }) {
			Field f = Class.forName("com.talrolia.fmcg." + singleton.replaceAll("\\.\\w+$", ""))
					.getDeclaredField(singleton.replaceAll(".*\\.", ""));
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// Every screen below needs a logged-in user; its company id and Constants.userId are read
		// from this login.
		assertTrue(TalkEngine.getInstance(app).login("888", "8002", "123456"));
	}

	@After
	public void stop() {
		// Closes the engine's network link before the backend it talks to goes away.
		TalkEngine.getInstance(app).getEServerNetwork().close();
		backend.stop();
	}

	/** The next screen the app started, of the given class, opened with the app's intent. */
	private <T extends Activity> T next(Class<T> cls) throws InterruptedException {
		// Twenty-second limit; the assertion inside the loop fails once it passes.
		long end = System.currentTimeMillis() + 20000;
		Intent intent;
		// The application's queue records starts from every screen; each poll takes one intent and
		// throws it away unless it names the wanted class.
		while ((intent = shadowOf(app).getNextStartedActivity()) == null
				|| !cls.getName().equals(intent.getComponent().getClassName())) {
			assertTrue("started " + cls.getSimpleName(), System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// Robolectric does not start activities itself, so the screen is built with the intent the
		// app fired.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The current screen of a tab host. */
	private static Activity tab(Activity host) {
		// The host must be an ActivityGroup; nested tab hosts need tab(tab(host)) to reach the
		// screen shown inside.
		return ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the screen shows the text, then saves its picture under the name. */
	private static void shot(Activity screen, String name, String text) throws Exception {
		shot(screen.getWindow().getDecorView(), name, text);
	}

	private static void shot(View root, String name, String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		boolean shown;
		// A null text counts as shown at once, so the picture is taken without waiting; otherwise
		// this polls every 20 ms for up to twenty seconds.
		while (!(shown = shows(root, text) || text == null) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The picture is always 480×800, the same size shows lays the views out at.
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		new File("target/screens/fmcg").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/fmcg/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The assertion comes after the file is written, so a screen that never showed the text is
		// still saved for inspection.
		assertTrue(name + " shows " + text, shown);
	}

	private static boolean shows(View root, String text) {
		// The tree is measured and laid out on every check so views added since the last poll have
		// a size and isShown is up to date.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return text != null && find(root, text);
	}

	private static boolean find(View v, String text) {
		// Only visible text views count, and the text only has to be contained in theirs.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		// Depth-first search through the children; it stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** What the daily download of DownloadActivity stores, and the sign-in of ArriveInActivity at shop 1. */
	/** The record of the newest visit. */
	private long latestRecordId() {
		// The highest record id among the user's visits, or 0 when there are none.
		long recordId = 0;
		for (VisitInfo visit : FmcgDBUtils.getInstance(app).selectAllVisitInfos(Constants.userId)) {
			recordId = Math.max(recordId, visit.getRecordId());
		}
		return recordId;
	}

	private void downloadAndArrive() {
		// The user id comes from Constants and the company id from the logged-in user's VAS
		// company.
		long user = Constants.userId, company = TalkEngine.getInstance(app).getUser().getVasCompanyId();
		FmcgEngine engine = FmcgEngine.getInstance(app);
		SQLiteDatabase db = FmcgDBUtils.getInstance(app).getWriteDataBase();
		// Plan and customer list first, then the per-shop data; the same id list "1,2" goes to
		// each shop-based download.
		engine.downLoadPlanAndCustomerList(db, user, company);
		engine.downQueryPartolSell(db, "1,2");
		engine.queryPartolLively(db, user, company, "1,2");
		engine.queryDictList(db, user, company);
		engine.querySimilarBase(db, user, company, "1,2");
		// The product list is downloaded first and passed in to the competitor distribution query.
		engine.queryCompeteMessageDistirbution(db, company, "1,2", engine.getDowmLoadProduct(company));
		engine.queryCompeteMessageDistirbutionOne(db, company, "1,2");
		engine.getDownLoadDailItem("1,2", engine.getDownLoadDail(db), db);
		ArrivedInfo arrived = new ArrivedInfo();
		arrived.setCustomerId(1);
		arrived.setPlanId(1);
		arrived.setSaveUserId(user);
		// A positive record id shows the sign-in at shop 1 under plan 1 was stored.
		assertTrue(engine.doArriveIn(arrived).getRecordId() > 0);
	}

	private static void clickRow(Activity screen, int list, int position) {
		AdapterView<?> rows = (AdapterView<?>) screen.findViewById(list);
		// AdapterView children are only the rows on screen, so the child index is position minus
		// the first visible position; for position 3 with the list at the top that is child 3.
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void visitTilesAndTheirDetails() throws Exception {
		downloadAndArrive();
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class,
				new Intent().putExtra("param_plan_id", 1L).putExtra("param_customer_id", 1L)).setup().get();
		// The work grid for plan 1 and shop 1, after the visit is signed in.
		shot(work, "WorkActivity", "到店签到");
		// Parallel arrays: tile i opens tiles[i], and its picture waits for texts[i].
		Class<?>[] tiles = { ArriveInActivity.class, CheckShopInfoActivity.class, VividCheck2Activity.class,
				ProductCargoActivity2.class, SalesPromotionManagerListActivity.class, AuctionListActivity.class,
				DailyInspectionActivity.class, TourActivity.class };
		String[] texts = { "拍照成功", "华东区", "货架陈列", "零食", "零食特价周", "竞品", "卖场日常检查", "巡店总结" };
		Activity[] opened = new Activity[tiles.length];
		for (int i = 0; i < tiles.length; i++) {
			clickRow(work, R.id.gv_work, i);
			// next only accepts an intent of exactly that class, so each click must open the
			// screen at the same index.
			opened[i] = next((Class<Activity>) tiles[i]);
			shot(opened[i], tiles[i].getSimpleName(), texts[i]);
		}
		((ViewGroup) ((AdapterView<?>) opened[3].findViewById(R.id.fmcg_product_cargo_expandable_list)).getChildAt(0))
				.findViewById(R.id.fmcg_product_cargo_item_control).performClick();
		// The control button on the first product group opens the condition screen.
		shot(next(ConditionItemDetailsActivity.class), "ConditionItemDetailsActivity", "库存情况");
		// Clicking group 0 expands it, so its product row appears in the list.
		clickRow(opened[3], R.id.fmcg_product_cargo_expandable_list, 0);
		shot(opened[3], "ProductCargoActivity2", "原味薯片");
		// With group 0 expanded, flat position 1 is its first product row.
		clickRow(opened[3], R.id.fmcg_product_cargo_expandable_list, 1);
		ProductItemDetailsActivity product = next(ProductItemDetailsActivity.class);
		shot(product, "ProductItemDetailsActivity", "是否有货");
		// the reload after the detail screen refills the shown groups on the UI thread, not while they draw
		ExpandableListView groups = (ExpandableListView) opened[3].findViewById(R.id.fmcg_product_cargo_expandable_list);
		// Keeps the shown group object so its identity can be checked after the reload.
		Object group = groups.getExpandableListAdapter().getGroup(0);
		ShadowLooper.idleMainLooper();
		// An OK result from the detail screen starts a reload of the groups.
		shadowOf(opened[3]).receiveResult(product.getIntent(), Activity.RESULT_OK, new Intent());
		// A task queued on the serial executor runs only after the reload before it, so the await
		// returns once the reload has handed its result on.
		CountDownLatch loaded = new CountDownLatch(1); // runs once the load has handed its result on
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		// The main looper has not been idled yet, so the adapter still holds the same group
		// object; the new data is not applied off the UI thread.
		assertSame(group, groups.getExpandableListAdapter().getGroup(0));
		// Now the reload's result is applied on the main thread.
		ShadowLooper.idleMainLooper();
		// an item of check type 7, which has no row of its own, is shown as a plain row
		FmcgDBUtils.getInstance(app).updateTable("promotion_item_table", new String[] { "_check_type=7" },
				new String[] { "item_id=1" });
		// The first promotion now holds an item of check type 7.
		clickRow(opened[4], R.id.fmcg_sale_list_view, 0);
		shot(next(SalesPromotionDetailsActivity.class), "SalesPromotionDetailsActivity", "促销员人数");
		opened[5].findViewById(R.id.add_layout).performClick();
		shot(next(AuctionManageEdit.class), "AuctionManageEdit", "竞品照片");
		clickRow(opened[6], R.id.fmcg_daily_listview, 0);
		shot(next(DailyDetails.class), "DailyDetails", "陈列照片");
		// a photo for the vivid check: the camera hands its shot back to the screen that asked
		((ViewGroup) opened[2].findViewById(R.id.fmcg_vivid_info_layout)).getChildAt(1)
				.findViewById(R.id.fmcg_promotion_icon).performClick();
		// peek leaves the intent in the queue for next, and keeps it to send the camera's result
		// back and to check the folder it names.
		Intent toCamera = shadowOf(app).peekNextStartedActivity();
		CameraActivity camera = next(CameraActivity.class);
		camera.findViewById(R.id.take_btn).performClick();
		// Null text: the camera screen is pictured without waiting for any text.
		shot(camera, "CameraActivity", null);
		// the photo's row, recycled for an empty slot, shows no delete button
		AdapterView<?> slots = (AdapterView<?>) camera.findViewById(R.id.img_list);
		// A row built for photo 0 is passed as the recycled view for position 1; the empty slot
		// must hide the delete button left over from the photo row.
		View photoRow = slots.getAdapter().getView(0, null, slots);
		assertEquals(View.GONE, slots.getAdapter().getView(1, photoRow, slots).findViewById(R.id.delete_image).getVisibility());
		clickRow(camera, R.id.img_list, 0);
		shot(next(GalleryActivity.class), "GalleryActivity", "查看图片");
		camera.findViewById(R.id.sure_btn).performClick();
		// The camera returns the pictures as a list of URI strings.
		ArrayList<String> shots = shadowOf(camera).getResultIntent().getStringArrayListExtra("pictures_uri");
		assertEquals(1, shots.size());
		File shotFile = new File(Uri.parse(shots.get(0)).getPath());
		assertTrue(shotFile.exists());
		// The photo is written into the folder that the img_path extra named.
		assertEquals(toCamera.getStringExtra("img_path"), shotFile.getParent());
		// Hands the camera's result back by hand, since Robolectric does not deliver it between
		// separately built activities.
		shadowOf(opened[2]).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shot(opened[2], "VividCheck2Activity", "货架陈列");
		// the older vivid check screen, which nothing opens, with the same extras
		shot(Robolectric.buildActivity(VividCheckActivity.class,
				new Intent(opened[2].getIntent()).setClass(app, VividCheckActivity.class)).setup().get(),
				"VividCheckActivity", "货架");
		// a finished visit waits in the upload list, opened from the floating view of the plan tab
		FmcgDBUtils.getInstance(app).updateTable("visitFlow_table", new String[] { "mIsComplete=1", "mUploadState=0" },
				new String[] { "mPlanId=1" });
		shot(Robolectric.buildActivity(UploadListActivity.class).setup().get(), "UploadListActivity", "联华超市浦东店");
		// the visit signed in at the shop is in the history tab
		XunDianActivity home = Robolectric.buildActivity(XunDianActivity.class, new Intent().putExtra("check", true))
				.setup().get();
		((TabHost) home.findViewById(R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		shot(home, "XunDianHistoryActivity", "联华超市浦东店");
	}

	@Test
	public void downloadThenTheFourTabs() throws Exception {
		// The download tab is shown first.
		XunDianActivity home = Robolectric.buildActivity(XunDianActivity.class, new Intent().putExtra("check", true))
				.setup().get();
		shot(home, "DownloadActivity", "立即下载");
		// Two levels of tab host lie between the home screen and the download screen.
		tab(tab(home)).findViewById(R.id.btn_download).performClick();
		// The download starts a new XunDianActivity, which replaces home for the rest of the test.
		home = next(XunDianActivity.class);
		shot(home, "VisitActivity", "联华超市浦东店");
		Activity visits = tab(tab(home));
		((ViewGroup) ((AdapterView<?>) visits.findViewById(R.id.lv_data)).getChildAt(0)).findViewById(R.id.tv_btn_faile)
				.performClick();
		shot(next(VisitFailedActivity.class), "VisitFailedActivity", "拜访失败原因");
		TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		// With no shops of its own, the My Stores tab shows its empty-list text.
		shot(home, "MyStoreActivity", "没有数据");
		tabs.getTabWidget().getChildAt(2).performClick();
		Activity find = tab(tab(home));
		((EditText) find.findViewById(R.id.fmcg_find_check_shopname_edit)).setText("联华");
		find.findViewById(R.id.fmcg_find_check_shoptype_select).performClick();
		// The shop type picker is a list dialog; the first type is picked, then confirmed.
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		types.getListView().performItemClick(null, 0, 0);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shot(home, "FindAndCheckShopActivity", "大卖场");
		find.findViewById(R.id.fmcg_checkshop_seach_btn).performClick();
		Activity result = next(FindAndCheckShopResultActivity.class);
		shot(result, "FindAndCheckShopResultActivity", "联华超市浦东店");
		result.findViewById(R.id.fmcg_add_shop_imgbtn).performClick();
		AddShopInfoActivity add = next(AddShopInfoActivity.class);
		shot(add, "AddShopInfoActivity", "121.473701");
		add.findViewById(R.id.fmcg_shopinfo_super_select).performClick();
		shot(next(SimpleSelectorListActivity.class), "SimpleSelectorListActivity", "联华超市");
		// the shop as the add screen submits it is listed among the added shops
		ShopInfo shop = new ShopInfo();
		shop.setCompanyId(TalkEngine.getInstance(app).getUser().getVasCompanyId());
		shop.setEmployeeId(Constants.userId);
		shop.setShopName("联华超市新店");
		shop.setShopType("3");
		assertTrue(FmcgEngine.getInstance(app).getInstShopInfoManager().addShopInfo(shop).getShopInfoId() > 0);
		// down_btn lists the shops added so far.
		home.findViewById(R.id.down_btn).performClick();
		shot(home, "AddedShopHistoryActivity", "联华超市新店");
	}

	@Test
	public void galleryPictureIsSavedUnderDcimCamera() throws Exception {
		// a chat picture, opened as ChatActivity opens it: a local file path, type 1
		File picture = File.createTempFile("shot", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
				.putExtra(GalleryActivity.PARAM_URI, picture.getPath()).putExtra(GalleryActivity.PARAM_TYPE, 1))
				.setup().get();
		gallery.findViewById(R.id.camera_gallery_btn_save).performClick();
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		// listFiles returns null when the folder does not exist, which counts as zero files saved.
		assertEquals(1, saved == null ? 0 : saved.length);
	}

	@Test
	public void pushedNoticeOpensTheNoticeScreen() throws Exception {
		JPushInterface.setAliasAndTags(app, "860000000000001", Collections.singleton("13800000000"));
		JPushInterface.pushNotice(app, "860000000000001", "周五下午三点开会");
		shot(next(ShowNoticeActivity.class), "ShowNoticeActivity", "周五下午三点开会");
	}

	@Test
	public void videoConferenceWithItsInfoDialog() throws Exception {
		// Registers camera 0 facing back and camera 1 facing front, because CameraInfo's facing
		// constants are 0 and 1.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
		}
		// Conference server on port 444, stopped in finally even when an assertion fails.
		ConfServer server = ConfServer.start(444);
		try {
			VideoConferenceListActivity list = Robolectric.buildActivity(VideoConferenceListActivity.class).setup().get();
			shot(list, "VideoConferenceListActivity", "周例会");
			clickRow(list, R.id.video_conference_list, 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ConferenceActivity conference = next(ConferenceActivity.class);
			shot(conference, "ConferenceActivity", null);
			assertFalse(conference.isFinishing());
			// The more item opens the conference info dialog, which is pictured through its own
			// window.
			shadowOf(conference).clickMenuItem(R.id.menuMore);
			Dialog info = ShadowDialog.getLatestDialog();
			shot(info.getWindow().getDecorView(), "ConfInfoDialog", "周例会");
		} finally {
			server.stop();
		}
	}

	/** The product check screen of condition (category) 7 or 8 of shop 1, as ProductCargoActivity2 opens it. */
	private ConditionItemDetailsActivity condition(long recordId, long category) {
		// Only a condition whose id equals the category is set on the engine; when none matches,
		// the engine keeps the condition it had.
		for (ConditionInfo condition : FmcgDBUtils.getInstance(app).selectConditionList(1, recordId)) {
			if (condition.getId() == category) {
				FmcgEngine.getInstance(app).setConditionInfo(condition);
			}
		}
		return Robolectric.buildActivity(ConditionItemDetailsActivity.class,
				new Intent().putExtra("param_record_id", recordId)).setup().get();
	}

	@Test
	public void productCheckKeepsTheDictionaryCodeAndTheSavedPhotos() throws Exception {
		downloadAndArrive();
		long recordId = latestRecordId();
		// 库存情况, a dictionary row, set to 缺货 and saved: its code is stored, not the name shown
		ConditionItemDetailsActivity screen = condition(recordId, 8);
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
		// The first row is a dictionary field, so clicking its value opens a choice dialog.
		rows.getChildAt(0).findViewById(R.id.ll_value).performClick();
		AlertDialog dictionary = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 is the second entry, 缺货.
		dictionary.getListView().performItemClick(null, 1, 1);
		dictionary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shot(screen, "ConditionItemDetailsActivity-dictionary", "缺货");
		screen.findViewById(R.id.attendance_btn).performClick();
		ProductItemInfo stock = FmcgDBUtils.getInstance(app).getConditionInfo(recordId,
				FmcgEngine.getInstance(app).getConditionInfo()).getmList().get(0);
		// The stored value is that entry's code, "10", not the 缺货 shown on screen.
		assertEquals("10", stock.getValue());

		// 陈列照片 has two saved photos; one is taken off on the camera screen and the screen is left
		// without saving: both files stay, as the saved record still names them
		File folder = new File(DBUtils.getUserDir() + "/" + recordId + "/conditon/7/4");
		folder.mkdirs();
		File first = new File(folder, "1.jpg"), second = new File(folder, "2.jpg");
		assertTrue(first.createNewFile() && second.createNewFile());
		FmcgDBUtils.getInstance(app).isInsertImageInfo(recordId, Constants.userId, "conditon", 7, 4,
				Uri.fromFile(first) + "," + Uri.fromFile(second));
		// Category 7 holds the photo field whose two photos were just saved.
		screen = condition(recordId, 7);
		rows = (ViewGroup) screen.findViewById(R.id.fmcg_product_cargo_detail_data_ll_title);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View photo = rows.getChildAt(i).findViewById(R.id.im_photo);
			if (photo != null) {
				photo.performClick();
			}
		}
		// The result names only the first file, as if the second had been taken off on the camera
		// screen.
		ArrayList<String> kept = new ArrayList<String>(Collections.singletonList(Uri.fromFile(first).toString()));
		shadowOf(screen).receiveResult(next(CameraActivity.class).getIntent(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("pictures_uri", kept));
		screen.findViewById(R.id.back_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Neither file is deleted, because the saved record still lists both.
		assertTrue(first.exists());
		assertTrue(second.exists());
	}

	/** Waits until the loads started so far have handed their results to the main looper, then runs them. */
	private static void loaded() throws InterruptedException {
		// The latch task is queued after every load started so far and runs only after them; the
		// idle then applies their results on the main thread.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void productSearchTypedDuringTheLoadIsRunAndItsSavedProductCounts() throws Exception {
		downloadAndArrive();
		long recordId = latestRecordId();
		// the first load waits behind other work while a product name is typed
		CountDownLatch busy = new CountDownLatch(1);
		// Holds the serial executor, so the screen's first load cannot run until the search text
		// has been typed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		ProductCargoActivity2 cargo;
		EditText search;
		try {
			cargo = Robolectric.buildActivity(ProductCargoActivity2.class, new Intent().putExtra("param_customer_id", 1L)
					.putExtra("param_record_id", recordId)).setup().get();
			search = (EditText) cargo.findViewById(R.id.fmcg_product_cargo_edittext);
			search.setText("原味");
		} finally {
			// Released in finally so the executor is never left blocked, even when setup fails.
			busy.countDown();
		}
		shot(cargo, "ProductCargoActivity2Search", "原味薯片");
		// the product found is saved, and with the box cleared the screen reports a checked product
		clickRow(cargo, R.id.fmcg_product_cargo_listview, 0);
		ProductItemDetailsActivity product = next(ProductItemDetailsActivity.class);
		product.findViewById(R.id.attendance_btn).performClick();
		// Returns the detail screen's own result code to the cargo screen.
		shadowOf(cargo).receiveResult(product.getIntent(), shadowOf(product).getResultCode(), new Intent());
		// Waits for the reload after the save, then again for the one after the box is cleared.
		loaded();
		search.setText("");
		loaded();
		cargo.findViewById(R.id.fmcg_product_cargo_done).performClick();
		// The done result carries the checked product id under this extra key, spelled as written.
		assertTrue(shadowOf(cargo).getResultIntent().getLongExtra("parma_product_Id", 0) > 0);
	}

	@Test
	public void promotionItemWithoutChoicesAndSavedPhotosLeftWithoutSaving() throws Exception {
		downloadAndArrive();
		// 现场照片 of the first promotion has two saved photos
		File folder = new File(DBUtils.getUserDir() + "/0/promotion/1/3");
		folder.mkdirs();
		File first = new File(folder, "1.jpg"), second = new File(folder, "2.jpg");
		assertTrue(first.createNewFile() && second.createNewFile());
		FmcgDBUtils.getInstance(app).isInsertImageInfo(0, Constants.userId, "promotion", 1, 3,
				Uri.fromFile(first) + "," + Uri.fromFile(second));
		SalesPromotionManagerListActivity list = Robolectric.buildActivity(SalesPromotionManagerListActivity.class,
				new Intent().putExtra("param_customer_id", 1L).putExtra("param_record_id", 0L)).setup().get();
		shot(list, "SalesPromotionManagerListForItems", "饮料买二送一");
		clickRow(list, R.id.fmcg_sale_list_view, 0);
		SalesPromotionDetailsActivity details = next(SalesPromotionDetailsActivity.class);
		// 现场照片 is checked against dictionary 0, which has no entries
		View item = ((ViewGroup) details.findViewById(R.id.fmcg_activities_layout)).getChildAt(2);
		item.findViewById(R.id.tv_value).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shot(details, "SalesPromotionDetailsNoChoices", "现场照片");
		loaded();
		// one photo is taken off on the camera screen and the screen is left without saving: both
		// files stay, as the saved record still names them
		item.findViewById(R.id.im_photo).performClick();
		ArrayList<String> kept = new ArrayList<String>(Collections.singletonList(Uri.fromFile(first).toString()));
		shadowOf(details).receiveResult(next(CameraActivity.class).getIntent(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("pictures_uri", kept));
		details.findViewById(R.id.back_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(first.exists());
		assertTrue(second.exists());
	}

	/** Pulls the list down past its head and lets go, as a finger does. */
	private static void pull(View list) {
		// Every event uses the same down time, as one gesture.
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then a move and an up at y 760: a 750-pixel drag at x 100.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 },
				{ MotionEvent.ACTION_MOVE, 760 }, { MotionEvent.ACTION_UP, 760 } }) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
			list.onTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void checkResultIsRefreshedWhenNothingAndThenTheShopIsFound() throws Exception {
		FindAndCheckShopResultActivity result = Robolectric.buildActivity(FindAndCheckShopResultActivity.class,
				new Intent().putExtra("shopName", "新开便利店").putExtra("shopType", "4")).setup().get();
		AdapterView<?> rows = (AdapterView<?>) result.findViewById(R.id.fmcg_find_check_reslist);
		shot(result, "FindAndCheckShopResultNone", "新开便利店");
		// nothing found again: the offer to add the shop stays
		pull(rows);
		shot(result, "FindAndCheckShopResultNoneAgain", "新开便利店");
		// the shop is added, and the next pull finds it
		ShopInfo shop = new ShopInfo();
		shop.setCompanyId(TalkEngine.getInstance(app).getUser().getVasCompanyId());
		shop.setEmployeeId(Constants.userId);
		shop.setShopName("新开便利店");
		shop.setShopType("4");
		assertTrue(FmcgEngine.getInstance(app).getInstShopInfoManager().addShopInfo(shop).getShopInfoId() > 0);
		pull(rows);
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to twenty seconds until the adapter reports three rows after the added shop
		// is found.
		while (rows.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		shot(result, "FindAndCheckShopResultFound", "新开便利店");
		assertEquals(3, rows.getAdapter().getCount());
	}

	@Test
	public void myStoresSearchShowsTheLastTypedText() throws Exception {
		FmcgDBUtils local = FmcgDBUtils.getInstance(app);
		String[] names = { "东方便利店", "西湖便利店" };
		for (int i = 0; i < names.length; i++) {
			ShopInfo shop = new ShopInfo();
			// Local shop ids 11 and 12, both assigned to the logged-in user's VAS user id, so My
			// Stores lists them.
			shop.setShopInfoId(11 + i);
			shop.setShopName(names[i]);
			shop.setBelongPersonId(TalkEngine.getInstance(app).getUser().getVasUserId());
			assertTrue(local.insertCustomer(shop));
		}
		MyStoreActivity stores = Robolectric.buildActivity(MyStoreActivity.class).setup().get();
		shot(stores, "MyStoreActivityShops", "东方便利店");
		EditText search = (EditText) stores.findViewById(R.id.fmcg_serach_edittext);
		View found = stores.findViewById(R.id.fmcg_search_store_list);
		// the text changes while the query for the first text has not come back yet
		search.setText("东");
		// The one-second gap leaves the query for the first text still running when the text
		// changes.
		Thread.sleep(1000);
		search.setText("西");
		long end = System.currentTimeMillis() + 20000;
		while (!found.isShown() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		shot(stores, "MyStoreActivitySearch", "西湖便利店");
		// Results of the older query must not be shown once the second text has come back.
		assertFalse(shows(found, "东方便利店"));
	}

	@Test
	public void promotionsAreLoadedWhenTheScreenComesBackDuringItsLoad() throws Exception {
		downloadAndArrive();
		// the load waits behind other work while the screen leaves the foreground and comes back
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the serial executor so the screen's load is still pending while the screen is
		// paused.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<SalesPromotionManagerListActivity> screen = Robolectric.buildActivity(SalesPromotionManagerListActivity.class,
				new Intent().putExtra("param_customer_id", 1L).putExtra("param_record_id", 0L));
		try {
			screen.setup().pause();
		} finally {
			// Released before resume, so the load runs around the screen coming back to the
			// foreground.
			busy.countDown();
		}
		screen.resume();
		shot(screen.get(), "SalesPromotionManagerListResumed", "零食特价周");
	}

	@Test
	public void uploadedVisitLeavesTheUploadListBehindAWaitingOne() throws Exception {
		downloadAndArrive();
		ArrivedInfo arrived = new ArrivedInfo();
		// A second sign-in, at shop 2, which is the visit later reported as uploaded.
		arrived.setCustomerId(2);
		arrived.setPlanId(1);
		arrived.setSaveUserId(Constants.userId);
		long uploaded = FmcgEngine.getInstance(app).doArriveIn(arrived).getRecordId();
		FmcgDBUtils local = FmcgDBUtils.getInstance(app);
		// the visit of shop 1 waits for its turn and is listed first, the one of shop 2 is uploading
		local.updateTable("visitFlow_table", new String[] { "mIsComplete=1", "mUploadState=3",
				"mUpdateTime='2026-03-02 10:00:00'" }, new String[] { "mPlanId=1" });
		local.updateTable("visitFlow_table", new String[] { "mUploadState=1", "mUpdateTime='2026-03-01 10:00:00'" },
				new String[] { "mRecordId=" + uploaded });
		UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class).setup().get();
		shot(list, "UploadListActivityTwo", "好邻居便利朝阳店");
		// The broadcast reports the given record's upload as successful; the list then removes
		// that row.
		app.sendBroadcast(new Intent("record_catalogs").putExtra("id_key", uploaded).putExtra("state_key", true));
		ShadowLooper.idleMainLooper();
		shot(list, "UploadListActivityOne", "联华超市浦东店");
		// Only shop 1's waiting visit remains in the list.
		assertFalse(shows(list.getWindow().getDecorView(), "好邻居便利朝阳店"));
	}
}
