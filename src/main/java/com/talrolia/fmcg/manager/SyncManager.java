/*
 * Downloads field-sales reference data from the server and writes it into the local SQLite
 * database through FmcgDBUtils. Each public download method builds a request map with a command id
 * and sends it with getEServerNetwork().callService. It then hands the reply to a private parser
 * that scans tagged elements with indexOf and substring, fills model objects and inserts them.
 * Paged downloads share the inherited totalCount and currentReceivedNum counters: each parser
 * resets them from the reply before the caller's loop tests them. Some results are also kept in
 * fields or returned lists for callers to read afterwards, and the item download needs the
 * template list returned by downDail.
 */
package com.talrolia.fmcg.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.CommonUtil;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.model.AuctionManageProductInfo;
import com.talrolia.fmcg.model.AuctionSimilar;
import com.talrolia.fmcg.model.ConditionInfo;
import com.talrolia.fmcg.model.DailItemInfo;
import com.talrolia.fmcg.model.DailyInfo;
import com.talrolia.fmcg.model.DataDictionaryInfo;
import com.talrolia.fmcg.model.DownLoadProductInfo;
import com.talrolia.fmcg.model.GuideInfo;
import com.talrolia.fmcg.model.ProductItemInfo;
import com.talrolia.fmcg.model.PromotionsIdInfo;
import com.talrolia.fmcg.model.PromotionsInfo;
import com.talrolia.fmcg.model.PromtiomsProjectInfo;
import com.talrolia.fmcg.model.SampleInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.SingleProductInfo;
import com.talrolia.fmcg.model.VisitInfo;
import com.talrolia.fmcg.model.VividCheckItemInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Every parser here uses analytic(), mResult, totalCount and currentReceivedNum from BaseManager.
 * Because the counters are shared instance fields, overlapping downloads on one instance would
 * overwrite each other's paging state.
 */
public class SyncManager extends BaseManager
{
	/**
	 * Database helper from FmcgDBUtils.getInstance. It is used for every insert except
	 * similar-item rows, which go straight to db.insert.
	 */
	private FmcgDBUtils fmcgDBUtils = null;
	/**
	 * Customers gathered by downLoadPlanAndCustomerList across all pages. It is replaced with a
	 * new list at each call and is null before the first call.
	 */
	private List<ShopInfo> shopListInPlan;
	/**
	 * Plan header parsed from the most recent plan page. Its customer id is overwritten before
	 * each visit insert, so afterwards it holds the last customer's id.
	 */
	private VisitInfo returnInfo;
	/**
	 * Customers gathered by downLoadMyCustomerList; it can also be replaced from outside through
	 * setMyShopList.
	 */
	private List<ShopInfo> myShopList;
	/**
	 * Dictionary entries appended page by page in queryDictList; queryPartolLively also resets it
	 * to an empty list.
	 */
	private List<DataDictionaryInfo> dictList;
	
	public SyncManager(Context context)
	{
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}
	
	/**
	 * Requests the plan's customer list 20 at a time and saves each page as it arrives. It returns
	 * false as soon as a page fails to parse or save, and true otherwise; pages already stored are
	 * not removed.
	 */
	public boolean downLoadPlanAndCustomerList(SQLiteDatabase curDataBase, long userId, long companyId) throws Exception
	{
		shopListInPlan = new ArrayList<ShopInfo>();
		// Reset before the loop so an earlier download's counters cannot end or extend this one;
		// the parser sets both again from every reply.
		totalCount = 0;
		currentReceivedNum = 0;
		int totalReceivedNum = 0;
		int queryStart = 1;
		// Page size; with 20 the first window is 1-20.
		int singleCount = 20;
		int queryEnd = queryStart + singleCount - 1;
		boolean continueFlag = true;
		
		// The first page is always requested. After that the loop runs while the summed
		// <currentNums> stays below <count>: with count 45 and pages of 20, 20 and 5, the sum goes
		// 20, 40, 45 and three requests are made.
		while (queryStart == 1 || totalReceivedNum < totalCount)
		{
			if (!continueFlag)
			{
				break;
			}
			String response = getCustomerListReq(userId, companyId, queryStart, queryEnd);
			Vector<ShopInfo> items = dealWithCustomerListResp(curDataBase, response, true);
			if (items == null)
			{
				return false;
			}
			
			// An empty page ends the loop even if fewer than totalCount customers arrived, so a
			// server that sends fewer than it announced cannot keep the loop going.
			if (items.size() == 0)
			{
				continueFlag = false;
			}
			
			shopListInPlan.addAll(items);
			
			// Adds the server's <currentNums>, not items.size(), so the progress count follows
			// what the reply announces.
			totalReceivedNum += currentReceivedNum;
			
			// The window moves by singleCount: 1-20, then 21-40, then 41-60.
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}
		return true;
	}
	
	/**
	 * Builds the plan customer request; queryStart and queryEnd are inclusive 1-based positions.
	 */
	private String getCustomerListReq(long userId, long companyId, int queryStart, int queryEnd) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAEmideaPatrolPlanListReq);
		params.put("companyId", companyId);
		params.put("employeeId", userId);
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * 解析客户列表并保存到数据库
	 * @param db
	 * @param response
	 * @param fromPlan
	 * @return
	 */
	private Vector<ShopInfo> dealWithCustomerListResp(SQLiteDatabase db, String response,
		boolean fromPlan) throws Exception
	{
		// mResult is tested right after analytic(response), so analytic has to run first. When
		// mResult is false this method returns null and the caller reports failure.
		analytic(response);
		if (mResult)
		{
			// <count> is the total and <currentNums> the size of this page. Missing or non-numeric
			// values become 0, which leads to the empty vector below.
			totalCount = StringUtil.stringToInteger(StringUtil.replace(response, "<count>", "</count>"),
				0);
			currentReceivedNum = StringUtil.stringToInteger(
				StringUtil.replace(response, "<currentNums>", "</currentNums>"), 0);
			// Only plan downloads read the plan header. A new VisitInfo is made for each page, so
			// each page's visit rows use that page's header.
			if (fromPlan)
			{
				returnInfo = new VisitInfo();
				returnInfo
					.setPlanId(StringUtil.string2Long(response, "<planId>", "</planId>"));
				returnInfo.setUserId(StringUtil.string2Long(response, "<vasUserId>",
					"</vasUserId>"));
				returnInfo.setPlanType(StringUtil.string2Byte(response, "<planType>",
					"</planType>"));
				returnInfo.setStartTime(StringUtil.replace(response, "<beginDate>",
					"</beginDate>"));
				returnInfo.setEndTime(StringUtil.replace(response, "<endDate>", "</endDate>"));
				returnInfo.setStatus(StringUtil.string2Byte(response, "<planStatus>", "</planStatus>"));
				returnInfo.setPlanExecuteStatus(StringUtil.string2Byte(response,
					"<planExecuteStatus>", "</planExecuteStatus>"));
				returnInfo.setNo(StringUtil.replace(response, "<no>", "</no>"));
				returnInfo.setCompanyId(StringUtil.string2Long(response, "<vasCompanyId>",
					"</vasCompanyId>"));
				returnInfo.setInspected(StringUtil.string2Long(response, "<terminals>",
					"</terminals>"));
			}
			// If either count is zero there is nothing to parse, and the empty vector tells the
			// caller to stop paging.
			if (totalCount > 0 && currentReceivedNum > 0)
			{
				int start = response.indexOf("<customer>");
				int end = response.indexOf("</customer>");
				Vector<ShopInfo> vector = new Vector<ShopInfo>();
				// Each oneBiz runs from <customer> up to, but not including, </customer>. The next
				// search starts one past the previous end tag, so elements are read in order and
				// the loop stops when either tag is missing.
				while (start >= 0 && end > 0)
				{
					ShopInfo temp = new ShopInfo();
					String oneBiz = response.substring(start, end);
					temp.setShopInfoId(StringUtil.string2Long(oneBiz, "<cusId>", "</cusId>"));
					temp.setShopName(StringUtil.replace(oneBiz, "<cusName>", "</cusName>"));
					temp.setTelephoneNum(StringUtil.replace(oneBiz, "<cusPhone>", "</cusPhone>"));
					temp.setFax(StringUtil.replace(oneBiz, "<cusFax>", "</cusFax>"));
					temp.setShopAddress(StringUtil.replace(oneBiz, "<cusAddress>", "</cusAddress>"));
					temp.setAddTime(StringUtil.replace(oneBiz, "<cusAddDate>", "</cusAddDate>"));
					temp.setModifyDate(StringUtil.replace(oneBiz, "<cusModifyDate>",
						"</cusModifyDate>"));
					temp.setCompanyId(StringUtil.string2Long(oneBiz, "<vasCompanyId>",
						"</vasCompanyId>"));
					temp.setCusVasId(StringUtil.string2Long(oneBiz, "<cusUserId>", "</cusUserId>"));
					
					temp.setCusVasId(StringUtil.string2Long(oneBiz, "<cusVasId>", "</cusVasId>"));
					temp.setClientId(StringUtil.string2Long(oneBiz, "<clientId>", "</clientId>"));
					temp.setLinkManName(StringUtil.replace(oneBiz, "<clientName>", "</clientName>"));
					temp.setMobileNum(StringUtil.replace(oneBiz, "<clientMobile>", "</clientMobile>"));
					temp.setEmail(StringUtil.replace(oneBiz, "<clientEmail>", "</clientEmail>"));
					temp.setShopCode(StringUtil.replace(oneBiz, "<cusNo>", "</cusNo>"));
					temp.setBelongSuperiorName(StringUtil.replace(oneBiz, "<cusParentName>",
						"</cusParentName>"));
					temp.setBelongAreaName(StringUtil.replace(oneBiz, "<cusRegionName>",
						"</cusRegionName>"));
					temp.setShopType(StringUtil.replace(oneBiz, "<cusStoreType>", "</cusStoreType>"));
					temp.setShoplevel(StringUtil.replace(oneBiz, "<cusGrade>", "</cusGrade>"));
					temp.setBelongPersonId(StringUtil.string2Long(oneBiz, "<vasSalesId>",
						"</vasSalesId>"));
					temp.setComment(StringUtil
						.replace(oneBiz, "<lastlySummary>", "</lastlySummary>"));
					temp.setFocusOn(StringUtil.replace(oneBiz, "<inspectAttention>",
						"</inspectAttention>"));
					temp.setPhotoPath(StringUtil.replace(oneBiz, "<photo>", "</photo>"));
					temp.setLongitude(StringUtil.string2Double(oneBiz, "<x>", "</x>"));
					temp.setLatitude(StringUtil.string2Double(oneBiz, "<y>", "</y>"));
					
					temp.setLocateWay(StringUtil.replace(oneBiz, "<type>", "</type>"));
					temp.setLinkManPosition(StringUtil.replace(oneBiz, "<clientPosition>",
						"</clientPosition>"));
					
					temp.setRouteId(StringUtil.string2Long(oneBiz, "<routeId>", "</routeId>"));
					temp.setRouteName(StringUtil.replace(oneBiz, "<routeName>", "</routeName>"));
					
					// guideInfoList stays null when <buys> is empty, and becomes an empty list
					// when <buys> has text but no <buy> element. Each guide carries the customer
					// id just parsed.
					String buys = StringUtil.replace(oneBiz, "<buys>", "</buys>");
					List<GuideInfo> guideInfoList = null;
					if (StringUtil.isNotEmpty(buys))
					{
						int startBuy = buys.indexOf("<buy>");
						int endBuy = buys.indexOf("</buy>");
						guideInfoList = new ArrayList<GuideInfo>();
						while (startBuy >= 0 && endBuy > 0)
						{
							String oneBizBuy = buys.substring(startBuy, endBuy);
							GuideInfo guideInfo = new GuideInfo();
							guideInfo.setShopInfoId(temp.getShopInfoId());
							guideInfo.setGuideName(StringUtil.replace(oneBizBuy, "<name>", "</name>"));
							guideInfo.setGuideMobile(StringUtil.replace(oneBizBuy, "<mobile>",
								"</mobile>"));
							guideInfo.setGuideProdType(StringUtil.replace(oneBizBuy, "<buyType>",
								"</buyType>"));
							guideInfoList.add(guideInfo);
							startBuy = buys.indexOf("<buy>", endBuy + 1);
							endBuy = buys.indexOf("</buy>", endBuy + 1);
						}
					}
					temp.setGuideInfoList(guideInfoList);
					
					// Same pattern as the buyers: null for an empty <pros>, otherwise one
					// SampleInfo per <pro>, each tied to this customer.
					String pros = StringUtil.replace(oneBiz, "<pros>", "</pros>");
					List<SampleInfo> sampleInfoList = null;
					if (StringUtil.isNotEmpty(pros))
					{
						int startPro = pros.indexOf("<pro>");
						int endPro = pros.indexOf("</pro>");
						
						sampleInfoList = new ArrayList<SampleInfo>();
						while (startPro >= 0 && endPro > 0)
						{
							String oneBizPro = pros.substring(startPro, endPro);
							SampleInfo sampleInfo = new SampleInfo();
							sampleInfo.setShopInfoId(temp.getShopInfoId());
							sampleInfo.setSampleMycompsum(StringUtil.replace(oneBizPro, "<myCount>",
								"</myCount>"));
							sampleInfo.setSampleOthercompsum(StringUtil.replace(oneBizPro,
								"<jCount>", "</jCount>"));
							sampleInfo.setSampleProdType(StringUtil.replace(oneBizPro, "<proType>",
								"</proType>"));
							sampleInfoList.add(sampleInfo);
							startPro = pros.indexOf("<pro>", endPro + 1);
							endPro = pros.indexOf("</pro>", endPro + 1);
						}
					}
					temp.setSampleInfoList(sampleInfoList);
					temp.setCusVasId(Constants.userId);
					vector.addElement(temp);
					// Search positions advance before the insert. A failed insert returns null at
					// once, and rows already written for earlier customers are not removed here.
					start = response.indexOf("<customer>", end + 1);
					end = response.indexOf("</customer>", end + 1);
					// 保存到数据库
					if (!fmcgDBUtils.insertCustomer(db, temp))
					{
						// 失败
						return null;
					}
					// In plan mode each customer also gets a visit row. The shared returnInfo has
					// its customer id replaced before every insert, so one header yields one visit
					// row per customer.
					if (fromPlan)
					{
						// 保存到拜访表
						returnInfo.setCustomerId(temp.getShopInfoId());
						if (!fmcgDBUtils.insertVisitInfo(db, returnInfo))
						{
							return null;
						}
					}
				}
				return vector;
			}
			else
			{
				return new Vector<ShopInfo>();
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Holds every page added by the last plan download, including pages added before a failure.
	 */
	public List<ShopInfo> getShopListInPlan()
	{
		return shopListInPlan;
	}
	
	/**
	 * Plan header from the last plan page that parsed, or null if none has.
	 */
	public VisitInfo getPlanReturnInfo()
	{
		return returnInfo;
	}
	
	/**
	 * Pages of 30, for example 1-30 and 31-60, until the summed <sellCount> reaches <totalCount>
	 * or a page comes empty.
	 */
	public boolean downQueryPartolSell(SQLiteDatabase curDataBase, String cusIds) throws Exception
	{
		// Reset for the same reason as in the customer download; the parser refreshes both
		// counters from <totalCount> and <sellCount>.
		totalCount = 0;
		currentReceivedNum = 0;

		int totalReceivedNum = 0;
		int queryStart = 1;
		int singleCount = 30;
		int queryEnd = queryStart + singleCount - 1;

		boolean result = false;
		
		while (queryStart == 1 || totalReceivedNum < totalCount)
		{
			// cusIds is sent unchanged with every page; only the window changes.
			String response = downQueryPartolSellReq(cusIds, queryStart, queryEnd);
			result = downQueryPartolSellResp(curDataBase, response);
			if (!result)
			{
				return false;
			}

			// An empty page ends the download even when fewer than totalCount came.
			if (currentReceivedNum <= 0)
			{
				break;
			}
			totalReceivedNum += currentReceivedNum;

			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}
		return true;
	}

	/**
	 * Uses the same inclusive window parameters as the customer requests, with all customer ids
	 * sent as one string.
	 */
	private String downQueryPartolSellReq(String cusIds, int queryStart, int queryEnd)
		throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPartolSellReq);
		params.put("cusId", cusIds);
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		return getEServerNetwork().callService(params);
	}

	/**
	 * Stores a promotions page in two passes: first the <store> links from each customer to its
	 * promotion ids, then each <sell> with its nested <item> list. It returns false when mResult
	 * is false or any save fails; an empty page returns true.
	 */
	private boolean downQueryPartolSellResp(SQLiteDatabase db, String response) throws Exception
	{
		analytic(response);
		if (mResult)
		{

			// Unlike <sellCount>, <totalCount> has no default. A missing or non-numeric value
			// makes Integer.valueOf throw NumberFormatException, which reaches the caller.
			totalCount = Integer.valueOf(StringUtil.replace(response, "<totalCount>", "</totalCount>"));
			currentReceivedNum = StringUtil.stringToInteger(
				StringUtil.replace(response, "<sellCount>", "</sellCount>"), 0);

			if (totalCount > 0 && currentReceivedNum > 0)
			{
				int start = response.indexOf("<store>");
				int end = response.indexOf("</store>");
				String oneBiz;
				// Each <store> is handed to fmcgDBUtils.getPartolSell with its customer id and its
				// <sellIds> text; a false return stops the whole page.
				while (start >= 0 && end > 0)
				{
					PromotionsIdInfo idTemp = new PromotionsIdInfo();
					oneBiz = response.substring(start, end);
					idTemp.setId(StringUtil.string2Long(oneBiz, "<cusId>", "</cusId>"));
					idTemp.setmStoreIds(StringUtil.replace(oneBiz, "<sellIds>", "</sellIds>"));
					start = response.indexOf("<store>", end + 1);
					end = response.indexOf("</store>", end + 1);
					if(!fmcgDBUtils.getPartolSell(db, idTemp))
					{
						return false;
					}
				}


				// The second pass restarts from the top of the response, so <sell> elements are
				// found wherever they sit relative to the <store> ones.
				start = response.indexOf("<sell>");
				end = response.indexOf("</sell>");

				while (start >= 0 && end > 0)
				{
					// A fresh item list is made for each promotion, so items never carry over to
					// the next <sell>.
					List<PromtiomsProjectInfo> list = new ArrayList<PromtiomsProjectInfo>();
					PromotionsInfo temp = new PromotionsInfo();
					oneBiz = response.substring(start, end);
					temp.setId(StringUtil.string2Long(oneBiz, "<sellId>", "</sellId>"));
					temp.setmTheme(StringUtil.replace(oneBiz, "<sellSubject>", "</sellSubject>"));
					temp.setmCatalogs(StringUtil.replace(oneBiz, "<sellType>", "</sellType>"));
					temp.setStartDate(StringUtil.replace(oneBiz, "<startDate>", "</startDate>"));
					temp.setEndDate(StringUtil.replace(oneBiz, "<endDate>", "</endDate>"));

					start = response.indexOf("<sell>", end + 1);
					end = response.indexOf("</sell>", end + 1);

					int itemStart = oneBiz.indexOf("<item>");
					int itemEnd = oneBiz.indexOf("</item>");

					// Items are searched only inside this <sell> block, so each <item> belongs to
					// the promotion that encloses it.
					while (itemStart >= 0 && itemEnd > 0)
					{
						PromtiomsProjectInfo mTemp = new PromtiomsProjectInfo();
						String twoBiz = oneBiz.substring(itemStart, itemEnd);

						mTemp.setId(StringUtil.string2Long(twoBiz, "<id>", "</id>"));
						mTemp.setZh_name(StringUtil.replace(twoBiz, "<name>", "</name>"));
						mTemp.setSort(StringUtil.replace(twoBiz, "<orderIndex>", "</orderIndex>"));
						mTemp.setShowValue(StringUtil.replace(twoBiz, "<value>", "</value>"));
						Log.v("tag", "checkType:"+StringUtil.replace(twoBiz, "<checkType>", "</checkType>"));
						// Integer.parseInt has no fallback here, so an <item> without a numeric
						// <checkType> or <dictItem> throws NumberFormatException out of the
						// download.
						mTemp.setCheckType(Integer.parseInt(StringUtil.replace(twoBiz, "<checkType>", "</checkType>")));
						mTemp.setDictItem(Integer.parseInt(StringUtil.replace(twoBiz, "<dictItem>", "</dictItem>")));

						itemStart = oneBiz.indexOf("<item>", itemEnd + 1);
						itemEnd = oneBiz.indexOf("</item>", itemEnd + 1);

						list.add(mTemp);
					}
					temp.setList(list);
					// One insert per promotion, with its items attached through setList.
					if(!fmcgDBUtils.insertPromotionTable(db, temp))
					{
						return false;
					}
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}

		return true;
	}


	/**
	 * 获取myShopList
	 * @return myShopList
	 * @see SyncManager#myShopList
	 */
	public List<ShopInfo> getMyShopList()
	{
		return myShopList;
	}
	
	/**
	 * 设置myShopList
	 * @param myShopList
	 * @see SyncManager#myShopList
	 */
	public void setMyShopList(List<ShopInfo> myShopList)
	{
		this.myShopList = myShopList;
	}

	/**
	 * Same 20-per-page loop as the plan download, but with fromPlan false, so no plan header is
	 * read and no visit rows are written. The position and query text go unchanged into every page
	 * request.
	 */
	public boolean downLoadMyCustomerList(SQLiteDatabase curDataBase, long userId, long companyId, String x,String y,String queryParam)
		throws Exception
	{
		myShopList = new ArrayList<ShopInfo>();
		totalCount = 0;
		currentReceivedNum = 0;
		
		int totalReceivedNum = 0;
		int queryStart = 1;
		int singleCount = 20;
		int queryEnd = queryStart + singleCount - 1;
		
		boolean continueFlag = true;
		
		while (queryStart == 1 || totalReceivedNum < totalCount)
		{
			if (!continueFlag)
			{
				break;
			}
			String response = getMyCustomerListReq(userId, companyId, queryStart, queryEnd,x,y,queryParam);
			Vector<ShopInfo> items = dealWithCustomerListResp(curDataBase, response, false);
			if (items == null)
			{
				return false;
			}
			
			if (items.size() == 0)
			{
				continueFlag = false;
			}
			
			myShopList.addAll(items);
			
			totalReceivedNum += currentReceivedNum;
			
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}
		return true;
	}
	
	
	/**
	 * x, y and queryParam are put into the map exactly as given.
	 */
	private String getMyCustomerListReq(long userId, long companyId, int queryStart, int queryEnd,String x,String y,String queryParam) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAEmideaCustomersForMEReq);
		params.put("companyId", companyId);
		params.put("employeeId", userId);
		params.put("queryParam",queryParam);
		params.put("x", x);
		params.put("y", y);
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		
		return getEServerNetwork().callService(params);
	}
	
	/* ***************************************************************** */
	/* 字典表 */
	/* ***************************************************************** */
	
	public boolean queryDictList(SQLiteDatabase curDataBase, long userId, long companyId)
		throws Exception
	{
		// dictList is rebuilt on every call and receives each page in order.
		dictList = new ArrayList<DataDictionaryInfo>();
		totalCount = 0;
		currentReceivedNum = 0;
		
		int totalReceivedNum = 0;
		int queryStart = 1;
		// Dictionary pages hold 30 entries, for example 1-30 then 31-60. <totalCount> is the total
		// and <count> the size of each page.
		int singleCount = 30;
		int queryEnd = queryStart + singleCount - 1;
		
		boolean continueFlag = true;
		
		while (queryStart == 1 || totalReceivedNum < totalCount)
		{
			if (!continueFlag)
			{
				break;
			}
			String response = queryDictListReq(userId, companyId, queryStart, queryEnd);
			Vector<DataDictionaryInfo> items = queryDictListResp(curDataBase, response, companyId);
			if (items == null)
			{
				return false;
			}
			
			if (items.size() == 0)
			{
				continueFlag = false;
			}
			
			dictList.addAll(items);
			
			totalReceivedNum += currentReceivedNum;
			
			queryStart = queryEnd + 1;
			queryEnd = queryStart + singleCount - 1;
		}
		return true;
	}
	
	/**
	 * Dictionary request carrying the company and the inclusive window.
	 */
	private String queryDictListReq(long userId, long companyId, int queryStart, int queryEnd) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryDictListReq);

		params.put("companyId", companyId);
		params.put("queryStart", queryStart);
		params.put("queryEnd", queryEnd);
		
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * Each entry takes its addCompanyId from the requesting company rather than from the reply.
	 * Entries are saved one by one, and the first failed insert returns null.
	 */
	private Vector<DataDictionaryInfo> queryDictListResp(SQLiteDatabase db, String response, long vasCompanyId)
		throws Exception
	{
		analytic(response);
		if (mResult)
		{
			totalCount = StringUtil.stringToInteger(StringUtil.replace(response, "<totalCount>", "</totalCount>"),
				0);
			currentReceivedNum = StringUtil.stringToInteger(
				StringUtil.replace(response, "<count>", "</count>"), 0);
			if (totalCount > 0 && currentReceivedNum > 0)
			{
				int start = response.indexOf("<dict>");
				int end = response.indexOf("</dict>");
				Vector<DataDictionaryInfo> vector = new Vector<DataDictionaryInfo>();
				while (start >= 0 && end > 0)
				{
					DataDictionaryInfo temp = new DataDictionaryInfo();
					String oneBiz = response.substring(start, end);
					
					temp.setDictId(StringUtil.StoL(oneBiz, "<dictId>", "</dictId>"));
					temp.setName(StringUtil.replace(oneBiz, "<name>", "</name>"));
					temp.setGrade(StringUtil.StoL(oneBiz, "<grade>", "</grade>"));
					temp.setCompanyId(StringUtil.StoL(oneBiz, "<companyId>", "</companyId>"));
					temp.setType(StringUtil.StoL(oneBiz, "<type>", "</type>"));
					temp.setSort(StringUtil.StoL(oneBiz, "<sort>", "</sort>"));
					temp.setAddCompanyId(vasCompanyId);
					
					vector.addElement(temp);
					
					start = response.indexOf("<dict>", end + 1);
					end = response.indexOf("</dict>", end + 1);
					// 保存到数据库
					if (!fmcgDBUtils.insertDictData(db, temp))
					{
						// 失败
						return null;
					}
				}
				return vector;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Requests lively-check items for the given customers in groups of five ids, one request per
	 * group. It stops at the first group whose reply has a false mResult or whose items cannot be
	 * saved.
	 */
	public boolean queryPartolLively(SQLiteDatabase curDataBase,long vasUserId, long companyId, String customerIds)
			throws Exception
	{
		dictList = new ArrayList<DataDictionaryInfo>();
		
		String[] arrayIds = customerIds.split(",");
		int idLength = arrayIds.length;
		int queryOnceNum = 5;
		// The number of groups is idLength / 5 rounded up: 12 ids give 12/5 = 2 with remainder 2,
		// so 3 requests covering ids 0-4, 5-9 and 10-11.
		int totalQueryTimes = idLength / queryOnceNum;
		int last = idLength % queryOnceNum;
		if (last > 0)
		{
			++totalQueryTimes;
		}
		
		int queryTimes = 1;
		System.out.println("customerIds = " + customerIds + " idLength = " + idLength);
		System.out.println("totalQueryTimes = " + totalQueryTimes);
		for ( ; queryTimes <= totalQueryTimes; ++queryTimes)
		{
			String curIds = "";
			// The bounds keep the last group short: with 12 ids the third pass runs only i = 10
			// and 11.
			for (int i = (queryTimes - 1) * queryOnceNum; i < queryTimes * queryOnceNum && i < idLength; ++i)
			{
				curIds += (arrayIds[i] + ",");
			}
			// Drops the trailing comma, so the group "a,b," is sent as "a,b".
			if (StringUtil.isNotEmpty(curIds))
			{
				curIds = curIds.substring(0, curIds.length() - 1);
			}
			System.out.println("queryTimes = " + queryTimes + " curIds = " + curIds);
			String response = queryPartolLivelyReq(curIds, vasUserId, companyId);
			// vasUserId goes to the parser so each saved item is tagged with the user.
			boolean flag  = queryPartolLivelyResp(curDataBase, response, vasUserId);
			if (!flag)
			{
				return false;
			}
		}
		
		return true;
	}
	
	private String queryPartolLivelyReq(String curIds, long vasUserId, long companyId) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPartolLivelyReq);
		
		params.put("companyId", companyId);
		params.put("cusId", curIds);
		
		
		return getEServerNetwork().callService(params);
	}

	
	/**
	 * A <cusCount> of 0 or a missing one means nothing to save and still counts as success. Only a
	 * false mResult or a failed insert gives false.
	 */
	private boolean queryPartolLivelyResp(SQLiteDatabase db, String response, long vasUserId)
			throws Exception
	{
		analytic(response);
		if (mResult)
		{
			currentReceivedNum = StringUtil.stringToInteger(
					StringUtil.replace(response, "<cusCount>", "</cusCount>"), 0);
			if (currentReceivedNum > 0)
			{
				int start = response.indexOf("<lively>");
				int end = response.indexOf("</lively>");
				while (start >= 0 && end > 0)
				{
					String oneBiz = response.substring(start, end);
					// A <lively> block without a numeric <cusId> stores its items under customer
					// 0.
					long customerId = StringUtil.stringToLong(StringUtil.replace(oneBiz, "<cusId>", "</cusId>"), 0);
					if (!saveLivelyCheck2DB(db, oneBiz, customerId, vasUserId))
					{
						return false;
					}
					
					start = response.indexOf("<lively>", end + 1);
					end = response.indexOf("</lively>", end + 1);
				}
				return true;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Saves every <item> inside one customer's block, each with value set to an empty string. A
	 * block with no items returns true, and the first failed insert returns false.
	 */
	private boolean saveLivelyCheck2DB(SQLiteDatabase db, String oneCheck, long customerId, long vasUserId)
	{
		int start = oneCheck.indexOf("<item>");
		int end = oneCheck.indexOf("</item>");
		while (start >= 0 && end > 0)
		{
			String oneBiz = oneCheck.substring(start, end);
			VividCheckItemInfo temp = new VividCheckItemInfo();
			temp.setItemId(StringUtil.stringToLong(
					StringUtil.replace(oneBiz, "<id>", "</id>"), 0));
			temp.setItemName(StringUtil.replace(oneBiz, "<name>", "</name>"));
			temp.setValue("");
			temp.setOrder(StringUtil.stringToInteger(
					StringUtil.replace(oneBiz, "<orderIndex>", "</orderIndex>"), 0));
			temp.setIsPhoto(StringUtil.stringToInteger(
					StringUtil.replace(oneBiz, "<isExistPhoto>", "</isExistPhoto>"), 0));
			temp.setLivelySellId(StringUtil.replace(oneBiz, "<sid>", "</sid>"));
			temp.setShopId(customerId);
			temp.setVasUserId(vasUserId);
			
			start = oneCheck.indexOf("<item>", end + 1);
			end = oneCheck.indexOf("</item>", end + 1);
			
			if (!fmcgDBUtils.insertLivelyData(db, temp))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Downloads competing-product data in windows of 20. Only the first request asks for the check
	 * item definitions (isChecked 0); later requests send 1.
	 */
	public boolean querySimilar(SQLiteDatabase curDataBase,long vasUserId, long companyId, String customerIds)
			throws Exception
	{
		int start = 1;
		int end = start + 20 - 1;
		int totalNum = 0;
		boolean isCheck = true;
		
		if (!mResult)
		{
			return false;
		}
		
		// The loop continues while the <count> from the last reply is at least the next start.
		// With count 45 the starts are 1, 21 and 41, and 61 ends it after three requests; a count
		// of 0 stops after the first request.
		while (start == 1 || totalNum >= start)
		{
			String response = querySimilarReq(customerIds, vasUserId, companyId, start, end, isCheck);
			
			// <count> is read from the raw reply before the parser looks at mResult; a false
			// mResult still makes the parser return false.
			totalNum = StringUtil.stringToInteger(
					StringUtil.replace(response, "<count>", "</count>"), 0);
			
			boolean flag = querySimilarResp(curDataBase, response, vasUserId, companyId, isCheck);
			
			if (!flag)
			{
				return false;
			}
			
			// Cleared after the first page, so the check definitions are requested and saved only
			// once per call.
			isCheck = false;
			start = end + 1;
			end = start + 20 - 1;
		}
		
		return true;
	}
	
	/**
	 * These parameters are spelled querystart and queryend in lower case, unlike the other
	 * requests here. isDownloadCheck true is sent as 0.
	 */
	private String querySimilarReq(String curIds,long vasUserId, long companyId, int start, int end, boolean isDownloadCheck) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQuerySimilarReq);
		params.put("companyId", companyId);
		params.put("cusId", curIds);
		params.put("userId",vasUserId);
		
		params.put("querystart", start);
		params.put("queryend", end);
		params.put("isChecked", isDownloadCheck ? 0 : 1);
		
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * With hasCheck set, the <checks> block is saved first. Then each <product> is stored once for
	 * every customer id in its <cusId> list. A <current> of 0 skips both steps and returns true.
	 */
	private boolean querySimilarResp(SQLiteDatabase db, String response,long vasUserId, long companyId, boolean hasCheck)
			throws Exception
	{
		analytic(response);
		if (mResult)
		{
			currentReceivedNum = StringUtil.stringToInteger(
					StringUtil.replace(response, "<current>", "</current>"), 0);
			
			//第一次请求是下载竞品信息项
			if (hasCheck)
			{
				if (currentReceivedNum > 0)
				{
					int start = response.indexOf("<checks>");
					int end = response.indexOf("</checks>");
					// Only the first <checks> block in the reply is used.
					if (start >= 0 && end > 0)
					{
						String oneBiz = response.substring(start, end);
						if (!saveSimilarItem(db, oneBiz, companyId))
						{
							return false;
						}
					}
				}
			}
			
			if (currentReceivedNum > 0)
			{
				
				int start = response.indexOf("<product>");
				int end = response.indexOf("</product>");
				while (start >= 0 && end > 0)
				{
					String oneBiz = response.substring(start, end);
					String customerIds = StringUtil.replace(oneBiz, "<cusId>", "</cusId>");

					// A comma list such as "3,8" stores the same product and its similars twice,
					// once under customer 3 and once under customer 8.
					if (customerIds.contains(","))
					{
						String[] ids = customerIds.split(",");
						for (String id : ids)
						{
							if (!saveSimilar2DB(db, oneBiz, StringUtil.stringToLong(id)))
							{
								return false;
							}
						}
					}
					else 
					{
						if (!saveSimilar2DB(db, oneBiz, StringUtil.stringToLong(customerIds)))
						{
							return false;
						}
					}
					
					start = response.indexOf("<product>", end + 1);
					end = response.indexOf("</product>", end + 1);
				}
			}
			else
			{
				return true;
			}
			return true;
		}
		else
		{
			return false;
		}
		
	}

	
	/**
	 * Writes each <check> as a row in similar_item_table, numbering sort 1, 2, 3 in reply order
	 * and tagging it with Constants.userId. The result is whether the last db.insert returned a
	 * positive row id (SQLiteDatabase.insert returns -1 on error). With no <check> elements
	 * insertId stays 0 and the result is false.
	 */
	private boolean saveSimilarItem(SQLiteDatabase db, String check, long companyId)
	{
		int start = check.indexOf("<check>");
		int end = check.indexOf("</check>");
		int sort = 1;
		long insertId = 0;
		
		while (start >= 0 && end > 0)
		{
			String oneBiz = check.substring(start, end);
			ContentValues values = new ContentValues();
			values.put("type", StringUtil.replace(oneBiz, "<check_type>", "</check_type>"));
			values.put("item_id", StringUtil.replace(oneBiz, "<check_id>", "</check_id>"));
			values.put("item_value", StringUtil.replace(oneBiz, "<check_dict>", "</check_dict>"));
			values.put("zh_name", StringUtil.replace(oneBiz, "<check_name>", "</check_name>"));
			values.put("sort", sort);
			values.put("vas_user_id", Constants.userId);
			++sort;
			
			insertId = db.insert("similar_item_table", null, values);
			
			start = check.indexOf("<check>", end + 1);
			end = check.indexOf("</check>", end + 1);
		}
		
		return insertId > 0;
	}
	
	/**
	 * Inserts the product row for one customer first, then every <similar> under it. It returns
	 * false if the product insert or any similar insert fails, and true when all of them succeed,
	 * including when there are no similars.
	 */
	private boolean saveSimilar2DB(SQLiteDatabase db, String product, long customerId)
	{
		boolean success = false;
		int start = product.indexOf("<similar>");
		int end = product.indexOf("</similar>");
		String oneBiz = product;
		long productId = StringUtil.string2Long(product, "<product_id>", "</product_id>");
		String productName = StringUtil.replace(oneBiz, "<product_name>", "</product_name>");
		
		AuctionManageProductInfo temp = new AuctionManageProductInfo();
		temp.setShopId(customerId);
		temp.setProductId(productId);
		temp.setProductName(productName);
		temp.setUserId(Constants.userId);
		if (fmcgDBUtils.insertProductBase(db, temp))
		{
			while (start >= 0 && end > 0)
			{
				oneBiz = product.substring(start, end);
				AuctionSimilar similar = new AuctionSimilar();
				similar.setProductId(productId);
				similar.setFactory(StringUtil.replace(oneBiz, "<similar_from>", "</similar_from>"));
				similar.setSimilarId(StringUtil.string2Long(oneBiz, "<similar_id>", "</similar_id>"));
				similar.setName(StringUtil.replace(oneBiz, "<similar_name>", "</similar_name>"));
				similar.setShopId(customerId);
				similar.setUserId(Constants.userId);
				
				start = product.indexOf("<similar>", end + 1);
				end = product.indexOf("</similar>", end + 1);

				if (!fmcgDBUtils.insertSimilarBase(db, similar))
				{
					return success;
				}
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * 根据取货点，查询商品包含的标签
	 * @param db
	 * @param companyId
	 * @param id
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public boolean queryCompeteMessageDistirbution(SQLiteDatabase db,long companyId, String id,List<DownLoadProductInfo> list) throws Exception
	{
		// list supplies the item details; ids in the reply that are not in list are dropped.
		String response = queryCompeteMessageReqDistirbution(companyId, id);
		return queryCompeteMessageRespDistirbution(db,response, list);
	}

	/**
	 * 根据取货点，查询商品包含的标签
	 * 
	 * @param companyId
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private String queryCompeteMessageReqDistirbution(long companyId, String id) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryEmideaDistributionReq);
		params.put("companyId", companyId);
		params.put("cusIds", id);
		return getEServerNetwork().callService(params);
	}

	/**
	 * Only replies with <result> 1 are parsed; any other value still returns true without saving
	 * anything. Each <distribution> names a customer and holds <dstItem> groups.
	 */
	private boolean queryCompeteMessageRespDistirbution(SQLiteDatabase db, String response,List<DownLoadProductInfo> list)
			throws Exception
	{
		analytic(response);
		if (mResult)
		{
			int result = StringUtil.stringToInteger(
					StringUtil.replace(response, "<result>", "</result>"), 0);
			if(result==1)
			{
				int start = response.indexOf("<distribution>");
				int end = response.indexOf("</distribution>");

				while (start >= 0 && end > 0)
				{
					String oneBiz = response.substring(start, end);
					
					int shopId = StringUtil.stringToInteger(
							StringUtil.replace(oneBiz, "<cusId>", "</cusId>"));
					
					int start2 = oneBiz.indexOf("<dstItem>");
					int end2 = oneBiz.indexOf("</dstItem>");

					while (start2 >= 0 && end2 > 0)
					{
						ConditionInfo temp = new ConditionInfo();
						List<ProductItemInfo> product_list = new ArrayList<ProductItemInfo>();
						String oneBiz2 = oneBiz.substring(start2, end2);

						temp.setShopId(shopId);
						int conditonId = StringUtil.stringToInteger(
								StringUtil.replace(oneBiz2, "<dstId>", "</dstId>"));
						temp.setId(conditonId);
						temp.setCategoryExpand(StringUtil.stringToInteger(
								StringUtil.replace(oneBiz2, "<categoryNum>", "</categoryNum>")) > 0);

						String itemIds = StringUtil.replace(oneBiz2,
								"<item>", "</item>");

						// Each id in the comma list is matched against list by item id. The first
						// match is copied into a ProductItemInfo with the group's condition id and
						// the customer id. For example, ids "4,9" with list holding items 4 and 7
						// yield one row, for item 4.
						if (StringUtil.isNotEmpty(itemIds)
								&& CommonUtil.isNotEmpty(list))
						{
							String[] splits = itemIds.split(",");
							for (int i = 0; i < splits.length; i++)
							{
								for (int j = 0; j < list.size(); j++)
								{
									if (splits[i].equals(String.valueOf(list
											.get(j).getItemId())))
									{
										DownLoadProductInfo info = list.get(j);

										ProductItemInfo temp2 = new ProductItemInfo();

										temp2.setCheckType(info.getCheckType());
										temp2.setDictItem(info.getDictItem());
										temp2.setItemId(info.getItemId());
										temp2.setItemType(info.getItemType());
										temp2.setmConditonId(conditonId);
										temp2.setName(info.getName());
										temp2.setOrderIndex(info.getOrderIndex());
										// isRequired() is an int flag here; only the value 1
										// counts as required.
										temp2.setRequired(info.isRequired() == 1);
										temp2.setShopId(shopId);

										product_list.add(temp2);
										break;
									}
								}
							}
						}

						Log.v("tag", "product_list.size():"+product_list.size());
						temp.setmList(product_list);
						start2 = oneBiz.indexOf("<dstItem>", end2 + 1);
						end2 = oneBiz.indexOf("</dstItem>", end2 + 1);

						// Saved once per <dstItem>, even when no id matched and product_list is
						// empty; a failed save returns false for the whole reply.
						if(!fmcgDBUtils.saveProductItem(db, product_list))
						{
							return false;
						}
					}
					start = response.indexOf("<distribution>", end + 1);
					end = response.indexOf("</distribution>", end + 1);
				}
			}
		return true;
		}
		else
		{
			return false;
		}
	}	
	
	/**
	 * 根据取货点，查询商品信息
	 * @param db
	 * @param companyId
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public boolean queryCompeteMessageDistirbutionOne(SQLiteDatabase db,long companyId, String id) throws Exception
	{
		String response = queryCompeteMessageReqDistirbutionOne(companyId, id);
		return queryCompeteMessageRespDistirbutionOne(db,response);
	}
	
	/**
	 * 根据取货点，查询商品信息
	 * @param companyId
	 * @param id
	 * @return
	 * @throws Exception
	 */
	private String queryCompeteMessageReqDistirbutionOne(long companyId, String id) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryEmideaProductReq);
		params.put("companyId", companyId);
		params.put("cusIds", id);
		return getEServerNetwork().callService(params);
	}	
	
/**
 * Collects categories and products from every <productCus> block first, then saves them in three
 * batches at the end, so this method writes nothing if parsing throws. A <result> other than 1
 * returns true without saving.
 */
private boolean queryCompeteMessageRespDistirbutionOne(SQLiteDatabase db, String response)
			throws Exception
	{
		analytic(response);
		if (mResult)
		{
			int result = StringUtil.stringToInteger(
					StringUtil.replace(response, "<result>", "</result>"), 0);
			if(result==1)
			{
				int start = response.indexOf("<productCus>");
				int end = response.indexOf("</productCus>");


				List<ConditionInfo> conditionInfoList = new ArrayList<ConditionInfo>();
				List<SingleProductInfo> singleProductInfoList = new ArrayList<SingleProductInfo>();

				while (start >= 0 && end > 0)
				{
					String oneBiz = response.substring(start, end);

					// 取货点id
					int shopId = StringUtil.stringToInteger(
							StringUtil.replace(oneBiz, "<cusId>", "</cusId>"));

					int start2 = oneBiz.indexOf("<category>");
					int end2 = oneBiz.indexOf("</category>");

					while (start2 >= 0 && end2 > 0)
					{
						String oneBiz2 = oneBiz.substring(start2, end2);

						ConditionInfo info = new ConditionInfo();
						info.setShopId(shopId);

						int conditionId = StringUtil.stringToInteger(StringUtil.replace(
								oneBiz2, "<proCategory>", "</proCategory>"));
						info.setId(conditionId);
						// categoryExpand is true only for the value 1.
						info.setCategoryExpand(StringUtil.stringToInteger(
								StringUtil.replace(oneBiz2, "<categoryExpand>", "</categoryExpand>")) == 1);

						int starttwo = oneBiz2.indexOf("<product>");
						int endtwo = oneBiz2.indexOf("</product>");

						while (starttwo >= 0 && endtwo > 0)
						{
							String oneBiztwo = oneBiz2.substring(starttwo, endtwo);
							SingleProductInfo mSingleInfo = new SingleProductInfo();
							// Each product keeps its category id and customer id, which ties it
							// back to the ConditionInfo rows.
							mSingleInfo.setConditionInfoId(conditionId);
							mSingleInfo.setShopId(shopId);

							mSingleInfo.setId(StringUtil.stringToInteger(StringUtil.replace(
									oneBiztwo, "<productId>", "</productId>")));
							mSingleInfo.setName(StringUtil.replace(oneBiztwo, "<productName>",
									"</productName>"));

							singleProductInfoList.add(mSingleInfo);

							starttwo = oneBiz2.indexOf("<product>", endtwo + 1);
							endtwo = oneBiz2.indexOf("</product>", endtwo + 1);
						}

						conditionInfoList.add(info);

						start2 = oneBiz.indexOf("<category>", end2 + 1);
						end2 = oneBiz.indexOf("</category>", end2 + 1);
					}

					start = response.indexOf("<productCus>", end + 1);
					end = response.indexOf("</productCus>", end + 1);

				}

				// 保存商品总信息项
				if (conditionInfoList.size() > 0)
				{
					if(!fmcgDBUtils.saveContditionInfo(db, conditionInfoList))
					{
						return false;
					}
				}
				if (conditionInfoList.size() > 0)
				{
					if(!fmcgDBUtils.saveContidionByCumstom(db, conditionInfoList))
					{
						return false;
					}
				}
				if (singleProductInfoList.size() > 0)
				{
					if(!fmcgDBUtils.saveSingleProductInfo(db, singleProductInfoList))
					{
						return false;
					}
				}
	
			}
			return true;
		}
		else
		{
			return false;
		}
		
		
	}
	
	
	/**
	 * Patrol items are requested by company and inclusive window.
	 */
	private String downLoadProductGoodsItemReq(long companyId,int start ,int end) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPatrolItemReq);
		params.put("companyId", companyId);
		params.put("queryStart", start);
		params.put("queryEnd", end);
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * Parses one page of patrol items into a list without saving it. It returns null when mResult
	 * is false or <result> is not 1, and an empty list when the <patrolItems> block holds no
	 * <patrolItem>.
	 */
	private List<DownLoadProductInfo> pasondownLoadProductGoodsItem(String resp)throws Exception
	{
		analytic(resp);
		if(mResult)
		{	
			int result = StringUtil.stringToInteger(
					StringUtil.replace(resp, "<result>", "</result>"), 0);
			
			if(result==1)
			{
				
				
				int start = resp.indexOf("<patrolItems>");
				int end = resp.indexOf("</patrolItems>");
				
				
				String oneBiz = resp.substring(start, end);
				
				DownLoadProductInfo info = null;
				
				
				int start2 = oneBiz.indexOf("<patrolItem>");
				int end2 = oneBiz.indexOf("</patrolItem>");
				List<DownLoadProductInfo> list = new ArrayList<DownLoadProductInfo>();
				
				while (start2 >= 0 && end2 > 0)
				{
					String twoBiz = oneBiz.substring(start2, end2);
					
					info= new DownLoadProductInfo();
					
					info.setItemId(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<id>", "</id>")));
					info.setCheckType(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<checkType>", "</checkType>")));
					info.setDictItem(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<dictItem>", "</dictItem>")));
					info.setItemType(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<itemType>", "</itemType>")));
					info.setName(StringUtil.replace(twoBiz, "<name>", "</name>"));
					info.setOrderIndex(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<orderIndex>", "</orderIndex>")));
					// isRequired stays an int here; ProductItemInfo later treats only 1 as
					// required.
					info.setRequired(StringUtil.stringToInteger(
							StringUtil.replace(twoBiz, "<isRequired>", "</isRequired>")));
					
					list.add(info);
					
					start2 = oneBiz.indexOf("<patrolItem>", end2 + 1);
					end2 = oneBiz.indexOf("</patrolItem>", end2 + 1);
				}
				
				return list;
			}
			else
			{
				return null;
			}			
		}
		else
		{
			return null;
		}		
	}	
	
	
	/**
	 * 分页下载全部巡检项
	 * @param companyId
	 * @return
	 * @throws Exception
	 */
	public List<DownLoadProductInfo> downLoadProductGoodsItemResp(long companyId) throws Exception
	{
		List<DownLoadProductInfo> data = new ArrayList<DownLoadProductInfo>();
		
		int start = 1;
		int end = start + 20 - 1;
		int total = 0;
		
		// The do-while sends at least one request. <count> is the total, and the loop stops once
		// the next start passes it: with 45 the windows are 1-20, 21-40 and 41-60, and then start
		// 61 ends it.
		do{
			
			String resp = downLoadProductGoodsItemReq(companyId, start, end);
			
			total = StringUtil.StrtoInt(resp, "<count>", "</count>");
			start = end + 1;
			end = start + 20 - 1;
			List<DownLoadProductInfo> page = pasondownLoadProductGoodsItem(resp);
			// A failed page discards the pages gathered so far and returns null.
			if (page == null)
			{
				return null;
			}
			data.addAll(page);
			
		}while (start <= total);	
		
		return data;
	}
	
	/**
	 * Templates are requested by user only, with no paging.
	 */
	private String downLoadDailReq(long vasUserId) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPatrolDailyCheckReq);
		params.put("vasUserId", vasUserId);
		return getEServerNetwork().callService(params);
	}
	
	/**
	 * Parses the daily-check templates, saves them with saveDaily and then saveDaiyCousyom, and
	 * returns the list. Null means a false mResult, a <result> other than 1, a <count> of 0 or a
	 * failed saveDaily.
	 */
	private List<DailyInfo> pasonDailResp(String resp,SQLiteDatabase db) throws Exception
	{
		analytic(resp);
		if(mResult)
		{	
			int result = StringUtil.stringToInteger(
					StringUtil.replace(resp, "<result>", "</result>"), 0);
			
			if(result==1)
			{
				int count = StringUtil.stringToInteger(
						StringUtil.replace(resp, "<count>", "</count>"), 0);
				if(count==0)
				{
					return null;
				}
				int start = resp.indexOf("<templates>");
				int end = resp.indexOf("</templates>");
				
				
				String oneBiz = resp.substring(start, end);
				
				DailyInfo info = null;				
				
				int start2 = oneBiz.indexOf("<template>");
				int end2 = oneBiz.indexOf("</template>");
				List<DailyInfo> list = new ArrayList<DailyInfo>();
				
				while (start2 >= 0 && end2 > 0)
				{
					String twoBiz = oneBiz.substring(start2, end2);
					
					info= new DailyInfo();
					
					info.setTempId(StringUtil.stringToLong(StringUtil.replace(twoBiz, "<tempId>", "</tempId>")));
					info.setInspectTypeName(StringUtil.replace(twoBiz, "<inspectTypeName>", "</inspectTypeName>"));
					info.setTempName(StringUtil.replace(twoBiz, "<tempName>", "</tempName>"));
					info.setShopType(StringUtil.stringToInteger(StringUtil.replace(twoBiz, "<shopType>", "</shopType>")));
					info.setTempNo(StringUtil.replace(twoBiz, "<tempNo>", "</tempNo>"));	
					
					
					list.add(info);
					
					start2 = oneBiz.indexOf("<template>", end2 + 1);
					end2 = oneBiz.indexOf("</template>", end2 + 1);
				}
				
				if(list!=null && fmcgDBUtils.saveDaily(list,db))
				{
					fmcgDBUtils.saveDaiyCousyom(list, db);
					return list;
				}
				else
				{
					return null;
				}
				
			}
			else
			{
				return null;
			}			
		}
		else
		{
			return null;
		}		
	}
	
	
	/**
	 * The returned list is what downLoadItem takes as its template list; a null return leaves no
	 * templates to pass on.
	 */
	public List<DailyInfo> downDail(long vasUserId,SQLiteDatabase db)throws Exception
	{
		String resp = downLoadDailReq(vasUserId);
		return pasonDailResp(resp, db);
	}
	
	private String downLoadItemDailReq(String templateIds) throws Exception
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPatrolDailyCheckItemReq);
		params.put("templateIds", templateIds);
		Log.i("tag", "templateIds:"+templateIds);
		return getEServerNetwork().callService(params);
	}
	
	
	/**
	 * Works in two passes over one reply. First, <tempItemRel> entries fill itemIds on the
	 * matching templates in list. Then each <patrolItem> is copied once for every template whose
	 * itemIds names it. All rows are saved in one saveItemDaily call.
	 */
	private boolean parsonItemDailResp(String resp,List<DailyInfo>list,SQLiteDatabase db) throws Exception
	{
		analytic(resp);
		if(mResult)
		{	
			int result = StringUtil.stringToInteger(
					StringUtil.replace(resp, "<result>", "</result>"), 0);
			
			if(result==1)
			{
				int s = resp.indexOf("<tempItemRels>");
				int e = resp.indexOf("</tempItemRels>");
				
				String one = resp.substring(s, e);
				
				int s2 = one.indexOf("<tempItemRel>");
				int e2 = one.indexOf("</tempItemRel>");
				
				while (s2 >= 0 && e2 > 0)
				{
					String two = one.substring(s2, e2);
					int tempId = StringUtil.stringToInteger(StringUtil.replace(two, "<tempId>", "</tempId>"), 0);
					// Every template with that id is updated, and a later <tempItemRel> for the
					// same id replaces the earlier itemIds.
					for (int i = 0; i < list.size(); i++)
					{
						DailyInfo info = list.get(i);
						if(info.getTempId()==tempId)
						{
							info.setItemIds(StringUtil.replace(two, "<itemIds>", "</itemIds>"));
						}						
					}
					s2 = one.indexOf("<tempItemRel>", e2+1);
					e2 = one.indexOf("</tempItemRel>", e2+1);
				}
				
				
				int start = resp.indexOf("<patrolItems>");
				int end = resp.indexOf("</patrolItems>");
				
				
				String oneBiz = resp.substring(start, end);
				
				DailItemInfo info = null;				
				
				int start2 = oneBiz.indexOf("<patrolItem>");
				int end2 = oneBiz.indexOf("</patrolItem>");
				List<DailItemInfo> item_list = new ArrayList<DailItemInfo>();
				
				while (start2 >= 0 && end2 > 0)
				{
					String twoBiz = oneBiz.substring(start2, end2);
					
					
					
					int itemId = StringUtil.stringToInteger(StringUtil.replace(twoBiz, "<id>", "</id>"), 0);
					String itemName = StringUtil.replace(twoBiz, "<name>", "</name>");
					int order = StringUtil.stringToInteger(StringUtil.replace(twoBiz, "<orderIndex>", "</orderIndex>"), 0);
					int checkType = StringUtil.stringToInteger(StringUtil.replace(twoBiz, "<checkType>", "</checkType>"), 0);
					int dictItem = StringUtil.stringToInteger(StringUtil.replace(twoBiz, "<dictItem>", "</dictItem>"), 0);
					
					// Example: template 7 has itemIds "3,5" and template 9 has "5". Item 5 gives
					// two rows, with tempId 7 and 9; item 3 gives one row; item 4 gives none. The
					// break stops after the first match inside one template, so duplicate ids in a
					// list still give one row.
					for (int i = 0; i < list.size(); i++)
					{
						DailyInfo mDailyInfo = list.get(i);
						String itemsIds = mDailyInfo.getItemIds();
						if(!StringUtil.isEmpty(itemsIds))
						{
							String[] items = itemsIds.split(",");
							
							for (int j = 0; j < items.length; j++)
							{
								info= new DailItemInfo();
								info.setItemId(itemId);
								info.setItemName(itemName);
								info.setOrderIndex(order);
								info.setCheckType(checkType);
								info.setDictItem(dictItem);
								
								if(items[j].equals(info.getItemId()+""))
								{
									info.setTempId(mDailyInfo.getTempId());
									item_list.add(info);
									break;
								}
							}
						}
					}
					
					start2 = oneBiz.indexOf("<patrolItem>", end2 + 1);
					end2 = oneBiz.indexOf("</patrolItem>", end2 + 1);
				}
				
				// Saved even when item_list is empty; a false return from saveItemDaily makes the
				// whole call return false.
				if(!fmcgDBUtils.saveItemDaily(item_list, db))
				{
					return false;
				}		
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * templates should be the template list from downDail. Their itemIds are filled in place so
	 * patrol items can be matched to templates.
	 */
	public boolean downLoadItem(String templateIds,List<DailyInfo> templates,SQLiteDatabase db) throws Exception
	{
		String resp = downLoadItemDailReq(templateIds);

		return parsonItemDailResp(resp, templates, db);
	}	

}
