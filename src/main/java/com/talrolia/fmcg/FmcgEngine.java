/*
 * Coordinates visit data between the local database, the server-facing managers and the upload
 * screen, through one soft-referenced engine built on the application context. Its main path is
 * uploading. It loads one visit record's pending image paths and per-section data from the
 * managers, then sends each still-pending image in turn. After each image it rewrites the
 * pending-path rows and reports progress. It then pushes each section's data and closes the
 * record, reporting through the UploadListener given to setContext. The download and query methods
 * wrap SyncManager and other managers, turning failures into codes in Constants.STATE and a false,
 * empty or null result.
 */
package com.talrolia.fmcg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.listener.UploadListener;
import com.talrolia.ezgc.model.User;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.ImageUtil;
import com.talrolia.ezgc.utils.MediaPlayUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.manager.DailManager;
import com.talrolia.fmcg.manager.PromotionsManager;
import com.talrolia.fmcg.manager.ShopGoodsManager;
import com.talrolia.fmcg.manager.ShopInfoManager;
import com.talrolia.fmcg.manager.SimilarManager;
import com.talrolia.fmcg.manager.SyncManager;
import com.talrolia.fmcg.manager.TouInStoreManager;
import com.talrolia.fmcg.manager.UpLoadManager;
import com.talrolia.fmcg.manager.VicdReviewManager;
import com.talrolia.fmcg.manager.VisitFaileManager;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.DownLoadProductInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.SimilarInfo;
import com.talrolia.fmcg.model.SimilarItemInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.model.TouInStoreInfo;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.model.VividReview;
import com.talrolia.fmcg.service.UploadingService;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 业务逻辑
 * 
 */
public class FmcgEngine {
	/**
	 * Holds only the application context, set in the constructor.
	 */
	private Context mContext;
	/** 与后台通行的接口 */
	private ShopInfoManager mShopInfoManager;

	private VicdReviewManager vicdReviewManager;
	/**
	 * Held for getConditionInfo. Like mSingleProductInfo and mPromotionsInfo, only its own setter
	 * and getter touch it.
	 */
	private ConditionInfo mConditionInfo;
	private SingleProductInfo mSingleProductInfo;
	private VisitFaileManager mvVisitFaileManager;
	private PromotionsManager mPromotionsManager;
	private PromotionsInfo mPromotionsInfo;
	private TouInStoreManager mTouInStoreManager;
	private UpLoadManager mUpLoadManager;
	private FmcgDBUtils mFmcgDButils;

	private SimilarManager mSimilarManager;
	private ShopGoodsManager mGoodsManager;
	private DailManager mDailManager;
	/**
	 * Prefix that the pending-image rows carry on each local path. The helpers add it to raw paths
	 * before comparing with, or removing from, the pending list.
	 */
	private static final String pifix = "file://";
	/**
	 * A soft reference lets the garbage collector reclaim the engine under memory pressure, after
	 * which getInstance(Context) builds a new one.
	 */
	private static SoftReference<FmcgEngine> mEngine = null;
	/** 上传界面的上传进度计算 and 上传完成以及失败的通知 */
	private UploadListener up;
	/** 上传任务是否中断 */
	private Map<Long, Boolean> isStopMap = new HashMap<Long, Boolean>();

	/** list对象 */
	private List<VisitInfo> mVisitInfos;// 获取失败点
	/**
	 * Last list returned by getUploadData; setVisitInfos sets it back to null.
	 */
	private List<VisitFlowInfo> mVisitFlowInfosList;

	/**
	 * Set and read only through setDailyInfo and getDailyInfo.
	 */
	private DailyInfo mDailyinfo;

	/** TalkEngine对象，可下载图片和声音 */
	private TalkEngine mTalkEngine = null;

	/** 同步的manger */
	private SyncManager mSyncManager = new SyncManager(mContext);

	/** 单例模式 */
	public static synchronized FmcgEngine getInstance() {
		// Returns the existing engine without creating one, so getInstance(Context) must have run
		// first. It can also return null once the soft reference has been cleared.
		return mEngine.get();
	}

	// 让UPloadingService向FmcgEngine中传递，用来交互数据
	public void setContext(Context context) {
		// The context passed here must be an UploadingService, or the cast throws
		// ClassCastException. It becomes the listener that uploading and uploadVisitFialInfo
		// report to, so this must be called before either of them.
		up = (UploadingService) context;
	}

	/** 单例模式 */
	public static synchronized FmcgEngine getInstance(Context context) {
		// A new engine is built on first use and again after the soft reference is cleared.
		// Callers may therefore get a different instance over time, and state set on the old one,
		// such as the listener from setContext, is gone.
		if (mEngine == null || mEngine.get() == null) {
			FmcgEngine engine = new FmcgEngine(context);
			mEngine = new SoftReference<FmcgEngine>(engine);
		}
		return mEngine.get();
	}

	public FmcgEngine(Context context) {
		// mContext keeps only the application context. Every manager except TalkEngine is built
		// from it, and ShopInfoManager also receives this engine and the shared TalkEngine.
		mContext = context.getApplicationContext();
		mSyncManager = new SyncManager(mContext);
		mTalkEngine = TalkEngine.getInstance(context);
		mShopInfoManager = new ShopInfoManager(mContext, this, mTalkEngine);
		vicdReviewManager = new VicdReviewManager(mContext);
		mvVisitFaileManager = new VisitFaileManager(mContext);
		mPromotionsManager = new PromotionsManager(mContext);
		mTouInStoreManager = new TouInStoreManager(mContext);
		mUpLoadManager = new UpLoadManager(mContext);
		mFmcgDButils = FmcgDBUtils.getInstance(mContext);
		mSimilarManager = new SimilarManager(mContext);
		mGoodsManager = new ShopGoodsManager(mContext);
		mDailManager = new DailManager(mContext);
	}

	public void setPromotionInfo(PromotionsInfo info) {
		mPromotionsInfo = info;
	}

	public PromotionsInfo getPromotionsInfo() {
		return mPromotionsInfo;
	}

	public void setConditionInfo(ConditionInfo info) {
		mConditionInfo = info;
	}

	public void setProductInfo(SingleProductInfo info) {
		mSingleProductInfo = info;
	}

	public ConditionInfo getConditionInfo() {
		return mConditionInfo;
	}

	public SingleProductInfo getSingleProductInfo() {
		return mSingleProductInfo;
	}

	public void setVivCheck(VividReview info) {

	}

	public synchronized void downLoading() {

	}

	// 上传界面的UI绘制的数据集合
	public List<VisitFlowInfo> getUploadData(long UserId) {
		// The list is replaced on each call, so repeated calls do not pile up rows.
		mVisitFlowInfosList = new ArrayList<VisitFlowInfo>();// 上传信息的集合
		// 从数据库中查询
		mVisitFlowInfosList.addAll(mFmcgDButils.getVisitFlowInfoList(UserId));
		// The same list stays in mVisitFlowInfosList until setVisitInfos clears it.
		return mVisitFlowInfosList;
	}

	// 删除上传库图片
	public void deleteUploadImage(long id, User user)
			throws Exception {

		// The record id is passed to the promotions manager as its decimal string.
		mPromotionsManager.DeleteImagePath(id + "");
	}

	// 删除上传库数据
	public void deleteUploadData(long id, long vasUserId,
			byte promotionsDone) {

		// 查询数据集合中的数据，进行数据库的删除
		List<VisitFlowInfo> list = getUploadData(vasUserId);// 拿到数据
		// The record is looked up by id in a fresh copy of the user's upload rows, and the first
		// row with a matching record id is used.
		VisitFlowInfo info = null;
		// 遍历集合，找到指定的VisitFlowInfo
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getRecordId() == id) {
				info = list.get(i);
				break;
			}
		}
		// 促销的处理
		String ids = mFmcgDButils.getPromotionsIDs(info.getPromotionId());
		mFmcgDButils.deletePromotionsInfo(ids, info, promotionsDone);

		// 进行数据清理
		mFmcgDButils.deleteVivstFlow(info);

		// 根据promotionsDone 更新状态值
		if (promotionsDone == VisitInfo.UPLOADED) {
			mFmcgDButils.updateVisvsDian(info, promotionsDone);
		} else {
			mFmcgDButils.updateVistInfo(info, promotionsDone);
		}

	}

	// 从从上传库上传失败的表拷贝到主数据库中
	public void updateUploadFail(long id, User user, long shopId) {

		// Keyed by the record id, the user's vasUserId and the shop id. finishUploadFail removes
		// rows by the same three keys.
		mFmcgDButils
				.updateVisitFail(id, user.getVasUserId(),  shopId);
	}

	// 将拷贝到到主数据库的数据进行删除操作
	public void finishUploadFail(long id, User user,
			long shopId) {

		mFmcgDButils.finishVisitFail(id, user.getVasUserId(),
				shopId);
	}

	// 标记上传任务为中断
	public synchronized void setStopId(long id) {
		// False in isStopMap means stop. Each image helper checks this flag before every image and
		// throws Exception("stop") when it is false. uploading puts true for the record when it
		// finds it, so a stop set before that call is overwritten.
		isStopMap.put(id, false);
	}

	// 获取单个条目的包大小
	public double getPackageSize(long recordId) {
		double packageSize = 0;
		try {
			// Any failure from UpLoadManager is logged and the size is reported as 0.
			packageSize = mUpLoadManager.getPackageSize(recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageSize;
	}

	// 对外开放的修改界面
	public ShopInfoManager getInstShopInfoManager() {
		return mShopInfoManager;
	}

	// 获取个条目的成功条数
	public int getPackageCount(VisitFlowInfo info) {
		// Returns 5 for every record; info is not read.
		return 5;
	}

	/**
	 * 上传逻辑实现，结果通过UploadListener通知
	 * 
	 * @param recordId
	 * @param user
	 * @param context
	 */
	public void uploading(long recordId, User user, Context context) {
		/** 所有已经上传好的图片 **/
		List<String> url_list = mFmcgDButils.getImageInfo(recordId,
				user.getVasUserId());
		/** 已经上传好的图片地址，先放到列表里面,每上传一个就进行删除 **/
		List<String> url_temp_list = new ArrayList<String>();
		if (url_list != null) {
			for (int i = 0; i < url_list.size(); i++) {
				String[] str = url_list.get(i).split(",");
				for (int j = 0; j < str.length; j++) {
					url_temp_list.add(str[j]);
				}
			}
		}
		/** 上传的对象 **/
		List<VisitFlowInfo> list = getUploadData(user.getVasUserId());
		VisitFlowInfo info = null;
		// Only a row whose record id matches is used, and finding it marks the record as running
		// in isStopMap. If none matches, info stays null.
		if (CommonUtil.isNotEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getRecordId() == recordId) {
					info = list.get(i);
					isStopMap.put(recordId, true);
					break;
				}
			}
		}
		// statue stays 0 when the query throws. Since 0 matches none of the codes below, a failed
		// query falls through to the full upload.
		int statue = 0;
		try {
			statue = mUpLoadManager.queryAtrolRecord(info);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Codes 2, 4, 5, 6 and 7 are reported through uploaded with a message string, and only
		// code 8 goes through uploadFail. Any other code, 0 included, goes on to the real upload.
		if (statue == 2) {
			up.uploaded(recordId, "have_tour");
		} else if (statue == 8) {
			up.uploadFail(recordId, "record_catalogs");
		} else if (statue == 4) {
			up.uploaded(recordId, "system_error");
		} else if (statue == 7) {
			up.uploaded(recordId, "isEnd");
		} else if (statue == 5) {
			up.uploaded(recordId, "parmeter_error");
		} else if (statue == 6) {
			up.uploaded(recordId, "recordId_is_null");
		} else {
			/** 进入正式的上传 **/
			List<ConditionInfo> mConditionInfos = new ArrayList<ConditionInfo>();
			List<SingleProductInfo> mSingleProductInfos = new ArrayList<SingleProductInfo>();
			List<DailyInfo> mDailyInfos = new ArrayList<DailyInfo>();
			List<SimilarInfo> mSimilarInfos = new ArrayList<SimilarInfo>();
			List<PromotionsInfo> mPromotionsInfo_list = new ArrayList<PromotionsInfo>();
			List<VividCheckItemInfo> mVividCheckItemList = new ArrayList<VividCheckItemInfo>();
			/** 生动化检查对象 **/
			mVividCheckItemList = vicdReviewManager.getUpLoadingData(info);
			/** 陈列检查对象 **/
			ShopInfoCheck mShopInfo = mShopInfoManager.getUpLoadingData(info);
			/** 布杂检查对象 **/
			mPromotionsInfo_list = mPromotionsManager
					.getUpLoadingData(info);
			/** 进店拜访 **/
			TouInStoreInfo mTouInStoreInfos = mTouInStoreManager
					.getUpLoadingData(info);
			/** 条件陈列 **/
			mConditionInfos = mGoodsManager.uploadConditions(info
					.getRecordId());
			/** 单品陈列 **/
			mSingleProductInfos = mGoodsManager.uploadSingleProducts(info
					.getRecordId());
			/** 订单检查 **/
			mDailyInfos = mDailManager.getUpLoadingData(info);
			/** 竞品检查 **/
			if (info.getmAuctionId() > 0) {
				// Competitor data is fetched only when the record has a positive auction id.
				// Otherwise mSimilarInfos stays empty, and both its image step and its update step
				// are skipped.
				mSimilarInfos = mSimilarManager.uploadSimilars(info);
			}

			// Images are sent only when the database returned pending entries. Any exception from
			// a helper ends the whole upload before the second block, so section data is never
			// pushed after a failed or stopped image step.
			if (url_list != null && url_list.size() > 0) {
				/** 开始进行图片的判断循环 **/
				try {
					/*******************************************************/
					if (CommonUtil.isNotEmpty(mPromotionsInfo_list)) {
						for (int j = 0; j < mPromotionsInfo_list.size(); j++) {
							PromotionsInfo pt = mPromotionsInfo_list.get(j);
							List<PromtiomsProjectInfo> data = pt.getList();
							if (CommonUtil.isNotEmpty(data)) {
								for (int k = 0; k < data.size(); k++) {
									// The path string for each promotion item comes from the
									// manager, keyed by the promotion, the record id and the item
									// id as strings. Items with an empty string are skipped.
									String str_url = mPromotionsManager
											.getImagePath(pt,
													recordId + "",
													data.get(k).getId() + "");
									if (!StringUtil.isEmpty(str_url)) {
										upLoadPromotionImage(str_url, user,
												pt, recordId, data.get(k),
												url_temp_list);
									}
								}

							}
						}
					}
					/*******************************************************/
					if (CommonUtil.isNotEmpty(mVividCheckItemList)) {
						// Vivid-check image paths are keyed only by the record id and the item id.
						for (VividCheckItemInfo vividCheckItemInfo : mVividCheckItemList) {
							String vi_url = vicdReviewManager
									.getImagePath(recordId + "",
											vividCheckItemInfo.getItemId());
							if (!StringUtil.isEmpty(vi_url)) {
								upLoadViviCheckImage(vi_url, recordId,
										user, vividCheckItemInfo,
										url_temp_list);
							}
						}
					}
					/*******************************************************/
					if (CommonUtil.isNotEmpty(mSimilarInfos)) {
						int size = mSimilarInfos.size();
						for (int i = 0; i < size; i++) {
							SimilarInfo similar = mSimilarInfos.get(i);
							List<SimilarItemInfo> items = similar.getItems();
							if (CommonUtil.isNotEmpty(items)) {
								for (SimilarItemInfo item : items) {
									String vi_url = mSimilarManager
											.getImagePath(
													mSimilarInfos.get(i),
													recordId + "",
													item.getItemId());
									if (!StringUtil.isEmpty(vi_url)) {
										upLoadSimilarImage(vi_url, user,
												similar, recordId, item,
												url_temp_list);
									}
								}
							}
						}
					}

					/*******************************************************/
					if (CommonUtil.isNotEmpty(mConditionInfos)) {
						int size = mConditionInfos.size();
						for (int i = 0; i < size; i++) {
							ConditionInfo condition = mConditionInfos.get(i);
							List<ProductItemInfo> items = condition
									.getmList();
							if (CommonUtil.isNotEmpty(items)) {
								for (ProductItemInfo item : items) {
									// Condition and single-product items share
									// upLoadConditionImage. The type constant chooses which image
									// key the helper writes, here CONDITIONTYPE.
									String vi_url = mGoodsManager
											.getImagePath(
													condition.getId(),
													recordId + "",
													item.getItemId(),
													ShopGoodsManager.CONDITIONTYPE);
									if (!StringUtil.isEmpty(vi_url)) {
										upLoadConditionImage(vi_url, user,
												condition.getId(),
												recordId,
												item,
												url_temp_list,
												ShopGoodsManager.CONDITIONTYPE);
									}
								}
							}
						}
					}

					/*******************************************************/
					if (CommonUtil.isNotEmpty(mSingleProductInfos)) {
						int size = mSingleProductInfos.size();
						for (int i = 0; i < size; i++) {
							SingleProductInfo product = mSingleProductInfos.get(i);
							List<ProductItemInfo> items = product.getmList();
							if (CommonUtil.isNotEmpty(items)) {
								for (ProductItemInfo item : items) {
									// Same helper as for conditions, but with SINGLRPRODUCTTYPE,
									// so the single-product image key is used.
									String vi_url = mGoodsManager
											.getImagePath(
													product.getId(),
													recordId + "",
													item.getItemId(),
													ShopGoodsManager.SINGLRPRODUCTTYPE);
									if (!StringUtil.isEmpty(vi_url)) {
										upLoadConditionImage(
												vi_url,
												user,
												product.getId(),
												recordId,
												item,
												url_temp_list,
												ShopGoodsManager.SINGLRPRODUCTTYPE);
									}
								}
							}
						}
					}

					/*******************************************************/
					if (CommonUtil.isNotEmpty(mDailyInfos)) {
						int size = mDailyInfos.size();
						for (int i = 0; i < size; i++) {
							DailyInfo dailyInfo = mDailyInfos.get(i);
							List<DailItemInfo> items = dailyInfo
									.getDailItemList();
							if (CommonUtil.isNotEmpty(items)) {
								for (DailItemInfo item : items) {
									// Order image paths are keyed by the order info, the record id
									// and the item id. The helper receives the order's template id
									// as its id.
									String daily_url = mDailManager
											.getImagePath(dailyInfo,
													recordId + "",
													item.getItemId() + "");
									if (!StringUtil.isEmpty(daily_url)) {
										upLoadDailyImage(daily_url, user,
												dailyInfo.getTempId(),
												recordId, item,
												url_temp_list);
									}
								}
							}
						}
					}
					/*******************************************************/

				} catch (Exception e) {
					// A stop throws Exception("stop"), which is only logged, so this method sends
					// no callback for a stopped record. Any other failure reports uploadFail.
					if (!"stop".equals(e.getMessage())) {
						up.uploadFail(recordId, "record_catalogs");
					}
					e.printStackTrace();
					return;
				}
			}
			/** 进行更新数据库操作 **/
			try {

				/*******************************************************/
				if (CommonUtil.isNotEmpty(mPromotionsInfo_list)) {
					// Sections are pushed in the same order as the image phase. For promotions,
					// vivid checks, competitors and both display kinds, the photo update runs
					// before that section's response call.
					for (int j = 0; j < mPromotionsInfo_list.size(); j++) {
						PromotionsInfo pt = mPromotionsInfo_list.get(j);
						mPromotionsManager.setUpdataPhoto(pt, recordId);
						mPromotionsManager
								.getOACheckPatrolSellResponse(recordId
										+ "", pt);
					}
				}
				/*******************************************************/
				if (CommonUtil.isNotEmpty(mVividCheckItemList)) {
					vicdReviewManager.setUpdataPhoto(mVividCheckItemList,
							recordId);
					vicdReviewManager.isOACheckPatrlLivelyResponse(recordId
							+ "", mVividCheckItemList);
				}
				/*******************************************************/
				if (CommonUtil.isNotEmpty(mSimilarInfos)) {
					for (SimilarInfo similar : mSimilarInfos) {
						mSimilarManager.setUpdataPhoto(similar, recordId);
						mSimilarManager.getSimilarResponse(similar, user);
					}
				}

				/*******************************************************/
				if (CommonUtil.isNotEmpty(mConditionInfos)) {
					for (ConditionInfo condition : mConditionInfos) {
						mGoodsManager.setUpdataConditionPhoto(condition,
								recordId);
						mGoodsManager.getConditionResponse(condition);
					}
				}

				/*******************************************************/
				if (CommonUtil.isNotEmpty(mSingleProductInfos)) {
					for (SingleProductInfo product : mSingleProductInfos) {
						mGoodsManager.setUpdataSingleProductPhoto(product,
								recordId);
						mGoodsManager.getSingleProductResponse(product);
					}
				}

				/*******************************************************/
				if (CommonUtil.isNotEmpty(mDailyInfos)) {
					for (DailyInfo i : mDailyInfos) {
						mDailManager
								.getOACheckDailyResponse(recordId + "", i);
					}
				}
				/*******************************************************/
				mTouInStoreManager.saveTouInStore(user.getVasUserId(),
						recordId, mTouInStoreInfos);
				// Shop-info check data is sent only when the manager produced one.
				if (null != mShopInfo) {
					mShopInfoManager.getOACheckShopInfoResponse(recordId
							+ "", mShopInfo);
				}
				// The record is closed with its update time and the global Constants.userId, not
				// the user argument.
				mUpLoadManager
						.completeCompleteTourShop(recordId,
								info.getUpdateTime(),
								Constants.userId + "");
				// Progress 0 is reported before uploadfinish. If anything in this block throws,
				// uploadFail is sent instead and uploadfinish is never reached.
				up.uploadNotifi(recordId, "record_catalogs", 0);
			} catch (Exception e) {
				up.uploadFail(recordId, "record_catalogs");
				e.printStackTrace();
				return;
			}
			// The finish callback carries the record's customer id.
			up.uploadfinish(recordId, "record_catalogs",
					info.getCustomerId());
		}
	}

	// 异常拜访点的上传
	public void uploadVisitFialInfo(long shopId, User user, Context context) {

		VisitInfo vInfo = null;
		long planId = 0;
		// mVisitInfos must first be filled by getVisitInfos. Every entry whose customer id equals
		// shopId is sent, not just the first. The first failure reports uploadFail with that
		// entry's plan id and returns.
		for (int i = 0; i < mVisitInfos.size(); i++) {
			Log.v("tag", "取出的:" + mVisitInfos.get(i).getCustomerId());
			if (mVisitInfos.get(i).getCustomerId() == shopId) {
				vInfo = mVisitInfos.get(i);
				try {
					planId = vInfo.getPlanId();
					mvVisitFaileManager.visitFaile(
							user.getVasCompanyId(), user.getVasUserId(),
							vInfo.getCustomerId(), vInfo.getPlanId(),
							vInfo.getCause());

				} catch (Exception e) {
					up.uploadFail(planId, "fail_catalogs");
					e.printStackTrace();
					return;

				}

			}
		}
		// After the loop, planId and vInfo hold the last match. If none matched, finish is
		// reported with plan id 0 and customer id 0.
		up.uploadfinish(planId, "fail_catalogs",
				vInfo != null ? vInfo.getCustomerId() : 0);

	}

	// 从数据库中获取异常拜访点
	public void getVisitInfos(long userId) {
		Log.v("tag", "mVisitInfos:" + mVisitInfos);

		// The list is replaced on each call, so entries from an earlier query never mix with the
		// new ones.
		mVisitInfos = new ArrayList<VisitInfo>();

		mVisitInfos.addAll(mFmcgDButils.selectUploadVisitInfos(userId));
	}

	public void setVisitInfos() {
		// Both lists drop to null, so uploadVisitFialInfo needs getVisitInfos again before its
		// next use.
		mVisitInfos = null;
		mVisitFlowInfosList = null;
	}

	// 过滤文件,只保留待上传列表中存在的图片
	private List<String> filterUploadImage(String[] url, List<String> url_list) {
		List<String> filter = new ArrayList<String>();
		for (int c = 0; c < url.length; c++) {
			for (int k = 0; k < url_list.size(); k++) {
				if ((pifix + url[c]).equals(url_list.get(k))) {
					filter.add(url[c]);
					break;
				}
			}
		}
		return filter;
	}

	// 生动化的上传
	private void upLoadViviCheckImage(String url, long recordId, User user,
			VividCheckItemInfo info, List<String> url_list) throws Exception {
		// Each of the five image helpers follows this pattern. They differ only in the key string
		// and ids passed to updateImageInfo and deleteImageInfo, and in the manager that stores
		// the result.
		String[] mUrl = url.split(",");
		StringBuffer sb = new StringBuffer();
		// url_list is the caller's shared pending list, and this method removes entries from it.
		List<String> filterList = filterUploadImage(mUrl, url_list);
		List<String> tempUpdateList = new ArrayList<String>();// 记录更新的路径
		// 初始化temp
		for (int i = 0; i < filterList.size(); i++) {
			// tempUpdateList holds this item's prefixed paths not yet sent. It is written back
			// after each image, so if the upload stops part-way the stored row lists only what is
			// left.
			tempUpdateList.add(pifix + filterList.get(i));
		}
		int index = 0;
		while (index < filterList.size()) {
			// The stop flag is read before each image. A false value aborts with
			// Exception("stop"), and the images already sent stay removed from the pending row.
			if (isStopMap.get(recordId)) {
				Bitmap b = BitmapFactory.decodeFile(filterList.get(index));
				if (b != null) {
					// Each decoded bitmap is compressed and uploaded. A file that fails to decode
					// is skipped but still counted by index.
					String s = dataUpload(b, user);
					sb.append(s);
					// The returned addresses are joined with commas, with no comma after the last
					// index; for example, three images give "u1,u2,u3".
					if (index != filterList.size() - 1) {
						sb.append(",");
					}
					// The bitmap is recycled right after its upload, freeing its pixels before the
					// next decode.
					b.recycle();
					url_list.remove(pifix + filterList.get(index));
					tempUpdateList.remove(pifix + filterList.get(index));
					Log.e("zwb", "剩余多少张:" + url_list.size());
					// The remaining size is computed over all still-pending images of the record,
					// not just this item.
					double residueSize = getmResidueImagePath(url_list);
					Log.e("zwb", "上传剩余大小:" + residueSize);
					String update_urls = StringUtil
							.getUpdatePath(tempUpdateList);
					mFmcgDButils.updateImageInfo(update_urls, "vividCheck",
							recordId, user.getVasUserId(), 0,
							(int) info.getItemId());
					// The progress value is the remaining size plus 0.01, so 0 remaining reports
					// 0.01, while uploading's final call reports exactly 0.
					up.uploadNotifi(recordId, "record_catalogs", residueSize
							+ 0.01);
				}
				index++;
			} else {
				throw new Exception("stop");
			}
		}
		// Once the loop ends, the item's pending-image row is removed. Any joined server addresses
		// then replace the item's url and are saved.
		mFmcgDButils.deleteImageInfo("vividCheck", recordId,
				user.getVasUserId(), 0, (int) info.getItemId());
		String updateUrl = sb.toString();
		if (StringUtil.isNotEmpty(updateUrl)) {
			info.setUrl(updateUrl);
			mFmcgDButils.updateViviCheckInfoImage(info);
		}
	}

	// 促销的上传
	private void upLoadPromotionImage(String url, User user, PromotionsInfo pt,
			long recordId, PromtiomsProjectInfo pInfo, List<String> url_list)
			throws Exception {
		// Same flow as upLoadViviCheckImage, keyed as "promotion" with the promotion id and the
		// project item id.
		String[] mUrl = url.split(",");
		List<String> filterList = filterUploadImage(mUrl, url_list);
		List<String> tempUpdateList = new ArrayList<String>();// 记录更新的路径
		// 初始化temp
		for (int i = 0; i < filterList.size(); i++) {
			tempUpdateList.add(pifix + filterList.get(i));
		}
		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (index < filterList.size()) {
			if (isStopMap.get(recordId)) {
				Bitmap b = BitmapFactory.decodeFile(filterList.get(index));
				if (b != null) {
					String s = dataUpload(b, user);
					sb.append(s);
					if (index != filterList.size() - 1) {
						sb.append(",");
					}
					b.recycle();
					url_list.remove(pifix + filterList.get(index));
					tempUpdateList.remove(pifix + filterList.get(index));
					double residueSize = getmResidueImagePath(url_list);
					String update_urls = StringUtil
							.getUpdatePath(tempUpdateList);
					mFmcgDButils.updateImageInfo(update_urls, "promotion",
							recordId, user.getVasUserId(), pt.getId(),
							(int) pInfo.getId());

					up.uploadNotifi(recordId, "record_catalogs", residueSize
							+ 0.01);
				}
				index++;
			} else {
				throw new Exception("stop");
			}
		}
		mFmcgDButils.deleteImageInfo("promotion", recordId, user.getVasUserId(),
				pt.getId(), (int) pInfo.getId());
		String updateUrl = sb.toString();
		// The joined addresses become the item's photo, saved through the promotions manager with
		// the promotion id and record id.
		if (StringUtil.isNotEmpty(updateUrl)) {
			// 网络上传,且更新数据库
			pInfo.setPhoto(sb.toString());
			mPromotionsManager.updateImageDB(pInfo, pt.getId(), recordId);
		}

	}

	/** 接口方法 只对FmcgEngine开放 **/
	private void upLoadInterface() {

	}

	/**
	 * Returns 0 when UpLoadManager throws, which the image helpers then report as 0.01.
	 */
	public double getmResidueImagePath(List<String> url_list) {
		double residuePackageSize = 0;
		try {
			residuePackageSize = mUpLoadManager
					.getResiduePackageSize(url_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return residuePackageSize;
	}

	// 数据上传
	private String dataUpload(Bitmap bm, User user) throws Exception {
		// The image bytes are sent under the fixed file name "a.jpg" with the user's company field
		// and user name. A null byte array or a null reply becomes an empty string, which the
		// helpers still append.
		byte[] imgbytes = ImageUtil.bitmap2Bytes2(bm);
		String s;
		if (imgbytes == null) {
			s = "";
		} else {
			s = MediaPlayUtil.fileUpload(imgbytes, "a.jpg",
					user.getCompanyModile(), user.getUserName());
			if (s == null)
				s = "";
		}
		return s;
	}

	public boolean visitFaile(long companyId, long userId, long shopId,
			long planId, String content) {
		boolean z = false;
		// The call is made only for positive user, shop and plan ids and non-empty content;
		// companyId is not checked. Otherwise false is returned without any call.
		if ((userId > 0 && shopId > 0 && planId > 0) && content != null
				&& content.length() > 0) {
			try {
				z = mvVisitFaileManager.visitFaile(companyId, userId, shopId,
						planId, content);
			} catch (OutOfMemoryError err) {
				// Failures set a code in the global Constants.STATE instead of throwing: 1001 for
				// OutOfMemoryError, 2002 for connect or socket timeouts, 2003 for ConnectException
				// and 1000 for anything else. getSysTime, summaryStore, doArriveIn and both
				// customer-list downloads repeat this mapping.
				Constants.STATE = 1001;
			} catch (ConnectTimeoutException e) {
				Constants.STATE = 2002;
			} catch (ConnectException e) {
				Constants.STATE = 2003;
			} catch (SocketTimeoutException e) {
				Constants.STATE = 2002;
			} catch (Exception e) {
				Constants.STATE = 1000;
				e.printStackTrace();
			}
		}

		return z;
	}

	public long getSysTime() {
		try {
			return mvVisitFaileManager.getSysTime();
		} catch (OutOfMemoryError err) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (ConnectException e) {
			Constants.STATE = 2003;
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		// 0 is returned after any failure, so only Constants.STATE tells a failure apart from a
		// server time of 0.
		return 0;

	}

	public boolean summaryStore(long userId, long recorId, TouInStoreInfo info) {
		boolean z = false;
		// recorId is passed through unchecked; only userId > 0 and a non-null info are required.
		if (userId > 0 && info != null) {
			try {
				z = mTouInStoreManager.saveTouInStore(userId, recorId, info);
			} catch (OutOfMemoryError err) {
				Constants.STATE = 1001;
			} catch (ConnectTimeoutException e) {
				Constants.STATE = 2002;
			} catch (ConnectException e) {
				Constants.STATE = 2003;
			} catch (SocketTimeoutException e) {
				Constants.STATE = 2002;
			} catch (Exception e) {
				Constants.STATE = 1000;
				e.printStackTrace();
			}
		}

		return z;
	}

	public ArrivedInfo doArriveIn(ArrivedInfo pram) {
		ArrivedInfo arrivedInfo = null;
		try {
			// signIn's reply supplies the save time, id and record id, which are copied into pram
			// before pram is stored locally. If signIn returns null, the copy throws
			// NullPointerException; the generic catch turns it into code 1000 and null is
			// returned.
			arrivedInfo = vicdReviewManager.signIn(pram);
			pram.setSaveTime(arrivedInfo.getSaveTime());
			pram.setId(arrivedInfo.getId());
			pram.setRecordId(arrivedInfo.getRecordId());
			FmcgDBUtils db = FmcgDBUtils.getInstance(mContext);
			db.doArriveIn(pram);
		} catch (OutOfMemoryError err) {
			Constants.STATE = 1001;
		} catch (ConnectTimeoutException e) {
			Constants.STATE = 2002;
		} catch (ConnectException e) {
			Constants.STATE = 2003;
		} catch (SocketTimeoutException e) {
			Constants.STATE = 2002;
		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return arrivedInfo;
	}

	public boolean deleteLocalData(SQLiteDatabase curDataBase, long vasUserId,
			long vasCompanyId) {
		boolean flagDeleteL = false;
		try {
		 
			// Each delete runs only if the one before returned true, in the order deletAllSimilar,
			// deletAllProduct, deletAllPartolSell, deletAllCustomers, deletMyPlans, deletDic,
			// deletMyRecords, deletLively. The result is deletLively's outcome. It is false
			// whenever an earlier step returns false or anything throws, and tables cleared before
			// that point stay cleared.
			if (  mFmcgDButils.deletAllSimilar(curDataBase, vasCompanyId)) {
				if(  mFmcgDButils.deletAllProduct(curDataBase)) {
					if(  mFmcgDButils.deletAllPartolSell(curDataBase, vasUserId)) {
						System.out.println("删除促销成功1");
						if(  mFmcgDButils.deletAllCustomers(curDataBase,	vasUserId)) {
							System.out.println("删除门店成功2");
							if(  mFmcgDButils.deletMyPlans(curDataBase, vasUserId)) {
								System.out.println("删除计划成功3");
								if(  mFmcgDButils.deletDic(curDataBase,	vasCompanyId)) {
									System.out.println("删除字典成功4");
									if(  mFmcgDButils.deletMyRecords(curDataBase,	vasUserId)) {
										System.out.println("删除记录成功5");
										flagDeleteL =  mFmcgDButils.deletLively(curDataBase,	vasUserId);
										System.out.println("删除生动化基础信息成功6");
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flagDeleteL;
	}

	/**
	 * Shared by downLoadPlanAndCustomerList and downLoadMyCustomerList, each of which resets it to
	 * false first. getDownLoadFlag reports whichever ran last, and the flag stays false after an
	 * exception.
	 */
	private boolean dealFlag;

	public Vector<ShopInfo> downLoadPlanAndCustomerList(
			SQLiteDatabase curDataBase, long vasUserId, long vasCompanyId) {
		Vector<ShopInfo> result = new Vector<ShopInfo>();
		dealFlag = false;
		try {
			dealFlag = mSyncManager.downLoadPlanAndCustomerList(curDataBase,
					vasUserId, vasCompanyId);
			if (dealFlag) {
				// Shops are copied from the sync manager only on success, otherwise the vector
				// stays empty. An empty result alone therefore does not tell a failure from no
				// shops; getDownLoadFlag does.
				result.addAll(mSyncManager.getShopListInPlan());
			}
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (ConnectTimeoutException e) {

			Constants.STATE = 2002;
		} catch (ConnectException e) {
			Constants.STATE = 2003;

		} catch (SocketTimeoutException e) {

			Constants.STATE = 2002;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public boolean getDownLoadFlag() {
		return dealFlag;
	}

	public Vector<ShopInfo> downLoadMyCustomerList(SQLiteDatabase curDataBase,
			String x, String y, String customerName, long vasUserId,
			long vasCompanyId) {
		dealFlag = false;
		Vector<ShopInfo> result = new Vector<ShopInfo>();
		try {
			dealFlag = mSyncManager.downLoadMyCustomerList(curDataBase,
					vasUserId, vasCompanyId, x, y, customerName);
			if (dealFlag) {
				// Same pattern as the plan download. The coordinates and name filter are passed to
				// the sync manager after the two ids, unlike this method's own argument order.
				result.addAll(mSyncManager.getMyShopList());
			}
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (ConnectTimeoutException e) {

			Constants.STATE = 2002;
		} catch (ConnectException e) {
			Constants.STATE = 2003;

		} catch (SocketTimeoutException e) {

			Constants.STATE = 2002;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public boolean downQueryPartolSell(SQLiteDatabase curDataBase, String ids) {
		boolean result = false;
		try {
			// These sync wrappers catch only OutOfMemoryError and Exception, so every network
			// failure ends as code 1000 rather than 2002 or 2003.
			result = mSyncManager.downQueryPartolSell(curDataBase, ids);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public boolean queryDictList(SQLiteDatabase curDataBase, long vasUserId,
			long vasCompanyId) {
		boolean result = false;
		try {
			result = mSyncManager.queryDictList(curDataBase, vasUserId, vasCompanyId);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public boolean queryPartolLively(SQLiteDatabase curDataBase, long vasUserId,
			long vasCompanyId, String ids) {
		boolean result = false;
		try {
			result = mSyncManager
					.queryPartolLively(curDataBase, vasUserId, vasCompanyId, ids);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public boolean querySimilarBase(SQLiteDatabase curDataBase, long vasUserId,
			long vasCompanyId, String ids) {
		boolean result = false;
		try {
			result = mSyncManager
					.querySimilar(curDataBase, vasUserId, vasCompanyId, ids);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}
		return result;
	}

	public void testData(long vasUserId, long vasCompanyId) {

	}

	// 竞品的上传
	private void upLoadSimilarImage(String url, User user,
			SimilarInfo similar, long recordId, SimilarItemInfo item,
			List<String> url_list) throws Exception {
		// Same flow as upLoadViviCheckImage, keyed as "similar" with the competitor info id and
		// the item id. The item keeps the joined addresses and SimilarManager saves it.
		String[] mUrl = url.split(",");
		List<String> filterList = filterUploadImage(mUrl, url_list);
		List<String> tempUpdateList = new ArrayList<String>();// 记录更新的路径
		// 初始化temp
		for (int i = 0; i < filterList.size(); i++) {
			tempUpdateList.add(pifix + filterList.get(i));
		}

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (index < filterList.size()) {
			if (isStopMap.get(recordId)) {// 判断任务是否被中断
				Bitmap b = BitmapFactory.decodeFile(filterList.get(index));
				if (b != null) {
					String s = dataUpload(b, user);
					sb.append(s);
					if (index != filterList.size() - 1) {
						sb.append(",");
					}
					b.recycle();
					url_list.remove(pifix + filterList.get(index));
					tempUpdateList.remove(pifix + filterList.get(index));
					double residueSize = getmResidueImagePath(url_list);
					String update_urls = StringUtil
							.getUpdatePath(tempUpdateList);
					mFmcgDButils.updateImageInfo(update_urls, "similar",
							recordId, user.getVasUserId(), similar.getId(),
							(int) item.getItemId());

					up.uploadNotifi(recordId, "record_catalogs", residueSize
							+ 0.01);
				}
				index++;
			} else {
				throw new Exception("stop");
			}
		}
		mFmcgDButils.deleteImageInfo("similar", recordId, user.getVasUserId(),
				similar.getId(), (int) item.getItemId());
		// 更新了数据库
		String updateUrl = sb.toString();
		if (StringUtil.isNotEmpty(updateUrl)) {
			// 网络上传,且更新数据库
			item.setUrl(updateUrl);
			mSimilarManager.updateImageDB(item);
		}
	}

	// 条件陈列和单品陈列的上传
	private void upLoadConditionImage(String url, User user, long id,
			long recordId, ProductItemInfo item, List<String> url_list, int type)
			throws Exception {
		// type selects the key: CONDITIONTYPE writes and deletes rows under "conditon", and any
		// other value uses "singleproduct". id is the condition or single-product id.
		String[] mUrl = url.split(",");
		List<String> filterList = filterUploadImage(mUrl, url_list);
		List<String> tempUpdateList = new ArrayList<String>();// 记录更新的路径
		// 初始化temp
		for (int i = 0; i < filterList.size(); i++) {
			tempUpdateList.add(pifix + filterList.get(i));
		}

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (index < filterList.size()) {
			if (isStopMap.get(recordId)) {
				Bitmap b = BitmapFactory.decodeFile(filterList.get(index));
				if (b != null) {
					String s = dataUpload(b, user);
					sb.append(s);
					if (index != filterList.size() - 1) {
						sb.append(",");
					}
					b.recycle();
					url_list.remove(pifix + filterList.get(index));
					tempUpdateList.remove(pifix + filterList.get(index));
					double residueSize = getmResidueImagePath(url_list);
					String update_urls = StringUtil
							.getUpdatePath(tempUpdateList);
				 
					if (type == ShopGoodsManager.CONDITIONTYPE) {
						mFmcgDButils.updateImageInfo(update_urls, "conditon",
								recordId, user.getVasUserId(), id,
								item.getItemId());
					} else {
						mFmcgDButils.updateImageInfo(update_urls,
								"singleproduct", recordId,
								user.getVasUserId(), id, item.getItemId());
					}

					up.uploadNotifi(recordId, "record_catalogs", residueSize
							+ 0.01);

				}
				index++;
			} else {
				throw new Exception("stop");
			}
		}
		if (type == ShopGoodsManager.CONDITIONTYPE) {
			// 删除上次上传的动作
			mFmcgDButils.deleteImageInfo("conditon", recordId,
					user.getVasUserId(), id, item.getItemId());
		} else {
			// 删除上次上传的动作
			mFmcgDButils.deleteImageInfo("singleproduct", recordId,
					user.getVasUserId(), id, item.getItemId());
		}

		// For either type, the joined addresses go onto the ProductItemInfo, and ShopGoodsManager
		// saves it.
		String updateUrl = sb.toString();
		if (StringUtil.isNotEmpty(updateUrl)) {
			// 网络上传,且更新数据库
			item.setUrl(updateUrl);
			// 最终数据库
			mGoodsManager.updateImageDB(item);
		}
	}

	// 订单的上传
	private void upLoadDailyImage(String url, User user, long id,
			long recordId, DailItemInfo panel, List<String> url_list)
			throws Exception {
		// Same flow, keyed as "daily". id is the order template id passed from uploading, and the
		// item is saved together with the record id.
		String[] mUrl = url.split(",");
		List<String> filterList = filterUploadImage(mUrl, url_list);
		List<String> tempUpdateList = new ArrayList<String>();// 记录更新的路径
		// 初始化temp
		for (int i = 0; i < filterList.size(); i++) {
			tempUpdateList.add(pifix + filterList.get(i));
		}

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (index < filterList.size()) {
			if (isStopMap.get(recordId)) {
				Bitmap b = BitmapFactory.decodeFile(filterList.get(index));
				if (b != null) {
					String s = dataUpload(b, user);
					sb.append(s);
					if (index != filterList.size() - 1) {
						sb.append(",");
					}
					b.recycle();
					url_list.remove(pifix + filterList.get(index));
					tempUpdateList.remove(pifix + filterList.get(index));
					double residueSize = getmResidueImagePath(url_list);
					String update_urls = StringUtil
							.getUpdatePath(tempUpdateList);
					mFmcgDButils.updateImageInfo(update_urls, "daily",
							recordId, user.getVasUserId(), id,
							panel.getItemId());
					Log.e("zwb", "上传剩余大小:" + residueSize);
					up.uploadNotifi(recordId, "record_catalogs", residueSize
							+ 0.01);

				}
				index++;
			} else {
				throw new Exception("stop");
			}
		}
		// 删除上次上传的动作
		mFmcgDButils.deleteImageInfo("daily", recordId, user.getVasUserId(),
				id, panel.getItemId());
		String updateUrl = sb.toString();
		if (StringUtil.isNotEmpty(updateUrl)) {
			// 网络上传,且更新数据库
			panel.setUrl(updateUrl);
			// 最终数据库
			mDailManager.updateImageDB(panel, recordId);
		}
	}

	public boolean queryCompeteMessageDistirbution(SQLiteDatabase db,
			long vasUserId, String ids, List<DownLoadProductInfo> productList) {
		boolean result = false;
		try {
			// productList is handed to the sync manager together with the ids. Failures end as
			// false with code 1001 or 1000.
			result = mSyncManager.queryCompeteMessageDistirbution(db, vasUserId,
					ids, productList);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {
			Constants.STATE = 1000;
			e.printStackTrace();
		}

		return result;
	}

	public boolean queryCompeteMessageDistirbutionOne(SQLiteDatabase db,
			long vasUserId, String ids) {
		boolean result = false;
		try {
			result = mSyncManager.queryCompeteMessageDistirbutionOne(db,
					vasUserId, ids);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {

			Constants.STATE = 1000;

			e.printStackTrace();
		}

		return result;

	}

	public List<DownLoadProductInfo> getDowmLoadProduct(long companyId) {
		List<DownLoadProductInfo> list = null;
		try {
			// Exceptions are swallowed without setting Constants.STATE, so a null return is the
			// only sign of failure.
			list = mSyncManager.downLoadProductGoodsItemResp(companyId);

		} catch (Exception e) {

		}
		return list;
	}

	public boolean getDownLoadDailItem(String templateIds,
			List<DailyInfo> info, SQLiteDatabase db) {
		boolean flag = false;
		try {
			flag = mSyncManager.downLoadItem(templateIds, info, db);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {

			Constants.STATE = 1000;

			e.printStackTrace();
		}
		return flag;

	}

	public List<DailyInfo> getDownLoadDail(SQLiteDatabase db) {
		List<DailyInfo> dailyList = null;
		try {
			// The user id comes from the global Constants.userId; null is returned on failure.
			dailyList = mSyncManager.downDail(Constants.userId, db);
		} catch (OutOfMemoryError err) {

			Constants.STATE = 1001;

		} catch (Exception e) {

			Constants.STATE = 1000;

			e.printStackTrace();
		}
		return dailyList;
	}

	public void setDailyInfo(DailyInfo info) {
		mDailyinfo = info;
	}

	public DailyInfo getDailyInfo() {
		return mDailyinfo;
	}

	public void clearData() {
		// Both cached lists are dropped, so getVisitInfos must run again before
		// uploadVisitFialInfo.
		setVisitInfos();
	}

}
