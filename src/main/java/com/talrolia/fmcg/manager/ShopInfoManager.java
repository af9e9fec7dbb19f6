/*
 * Keeps shop (customer) records in step between the server and the local database. Each server
 * call builds a parameter map keyed by a command id, sends it through
 * getEServerNetwork().callService, and passes the reply to analytic; the inherited mResult flag
 * and mRespBody text then decide what is parsed. Lists are read by scanning repeated tag blocks in
 * mRespBody, and totalCount, which is inherited, is overwritten by every list query. Most network
 * methods catch failures, record a code in the shared Constants.STATE, and return null or their
 * input; getOACheckShopInfoResponse and getMyStoreList throw to the caller instead.
 */
package com.talrolia.fmcg.manager;

import android.content.Context;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.TalkEngine;
import com.talrolia.ezgc.manager.BaseManager;
import com.talrolia.ezgc.net.EServerNetStatic;
import com.talrolia.ezgc.utils.StringUtil;
import com.talrolia.fmcg.FmcgEngine;
import com.talrolia.fmcg.model.ArrivedInfo;
import com.talrolia.fmcg.model.DictionaryInfo;
import com.talrolia.fmcg.model.SelectorInfo;
import com.talrolia.fmcg.model.ShopInfo;
import com.talrolia.fmcg.model.ShopInfoCheck;
import com.talrolia.fmcg.model.VisitFlowInfo;
import com.talrolia.fmcg.util.FmcgDBUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ShopInfoManager extends BaseManager {

	/**
	 * Local database helper, set by both constructors; all the check, dictionary and customer
	 * storage below goes through it.
	 */
	private FmcgDBUtils fmcgDBUtils = null;
	/**
	 * Needed only by addShopInfo to create the arrival record after a save.
	 */
	private FmcgEngine fmcgEngine = null;

	/**
	 * Sets only the database helper: fmcgEngine stays null and mEngine is left as the base class
	 * sets it, so addShopInfo and the user-based queries need the three-argument constructor.
	 */
	public ShopInfoManager(Context context) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
	}

	/**
	 * A null engine argument falls back to the matching getInstance singleton, so callers may pass
	 * null for either engine.
	 */
	public ShopInfoManager(Context context, FmcgEngine fmcgEngine, TalkEngine engine) {
		super(context);
		fmcgDBUtils = FmcgDBUtils.getInstance(context);
		if (fmcgEngine == null) {
			this.fmcgEngine = FmcgEngine.getInstance(context);
		} else {
			this.fmcgEngine = fmcgEngine;
		}
		if (engine == null) {
			mEngine = TalkEngine.getInstance(context);
		} else {
			mEngine = engine;
		}
	}

	/**
	 * 新增
	 * 
	 * @param shopInfo
	 * @return
	 */
	public ShopInfo addShopInfo(ShopInfo shopInfo) {
		// Flow: send the shop to the server, read cusId, clientId and errType from the raw reply,
		// store the customer locally, then open an arrival record for it; the method returns null
		// if the local insert or the arrival step fails, and otherwise returns the same object,
		// now filled in.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OAEmideaCustomerSaveReq);
		params.put("shopinfo", shopInfo);
		try {
			String response = getEServerNetwork().callService(params);
			this.analytic(response);
			String sId = StringUtil.replace(response, "<cusId>", "</cusId>");
			long cId = StringUtil.StoL(response, "<clientId>", "</clientId>");
			// errType is copied onto the shop before the success check, so the caller can read it
			// even when the save was rejected.
			int errType = StringUtil.StrtoInt(response, "<errType>", "</errType>");
			shopInfo.setErrType(errType);
			// If the server reports failure or sends no cusId, nothing is stored and the input is
			// returned with only errType changed.
			if (mResult && !StringUtil.isEmpty(sId)) {
				shopInfo.setShopInfoId(StringUtil.stringToLong(sId));
				shopInfo.setClientId(cId);
				boolean rel = fmcgDBUtils.insertCustomer(shopInfo);
				if (!rel) {
					shopInfo = null;
				} else {
					// 客户保存成功，生成对应的巡访记录，到来时
					ArrivedInfo arrivedInfo = new ArrivedInfo();
					arrivedInfo.setCustomerId(shopInfo.getShopInfoId());
					arrivedInfo.setAddress(shopInfo.getShopAddress());
					arrivedInfo.setLocalPhotoPaths(shopInfo.getLocalPhotoPaths());
					arrivedInfo.setServerPhotoPaths(shopInfo.getPhotoPath());
					arrivedInfo.setLocateWay(shopInfo.getLocateWay());
					arrivedInfo.setLatitude(shopInfo.getLatitude());
					arrivedInfo.setLongitude(shopInfo.getLongitude());
					arrivedInfo.setSaveUserId(shopInfo.getEmployeeId());
					// The new arrival record carries the shop's address, photos, location and
					// saving employee; a saved shop counts as visited only when doArriveIn returns
					// non-null and assigns a positive record id.
					arrivedInfo.setSynXunZhi("0");
					if (fmcgEngine.doArriveIn(arrivedInfo) == null || arrivedInfo.getRecordId() <= 0) {
						shopInfo = null;
					} else {
						shopInfo.setVisitRocordId(arrivedInfo.getRecordId());
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// Each failure is mapped to a code in Constants.STATE: 1001 for out of memory, 2002
			// for either timeout, 2003 for a refused connection, and 1000 for anything else. The
			// shop is returned as it stood when the failure happened.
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
		return shopInfo;
	}

	/**
	 * 上传时获取门店检查信息
	 */
	@Override
	public ShopInfoCheck getUpLoadingData(VisitFlowInfo info) {
		// Returns null when there is no visit info or its check id is not positive; a check found
		// locally is stamped with the current user's ids before upload.
		ShopInfoCheck shopCheck = null;
		if (info != null && info.getCustomerCheckId() > 0) {
			shopCheck = fmcgDBUtils.getShopInfoCheckById(info
					.getCustomerCheckId());
			if (shopCheck != null) {
				shopCheck.setEmployeeId(mEngine.getUser().getVasUserId());
				shopCheck.setCompanyId(mEngine.getUser().getVasCompanyId());
			}
		}
		return shopCheck;
	}
	
	/**
	 * 门店信息检查（上传）
	 */
	public boolean getOACheckShopInfoResponse(String recordId, ShopInfoCheck info) throws Exception {
		// recordId is not sent; only the command id and the check object go to the server, and
		// network errors propagate to the caller.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OAEmideaCustomerCheckinReq);
		params.put("shopinfo", info);
		String response ="";
		response = getEServerNetwork().callService(params);
		this.analytic(response);		
		return mResult;
	}

	/**
	 * 导航、拜访时查询客户列表
	 * 
	 * @return
	 */
	public List<ShopInfo> findAndCheckShopList(ShopInfo shopInfo, int rStart, int rEnd) {
		// Returns null on failure or a zero count; otherwise each customer gets the same
		// recordSum, which is the server's total and not the page size.
		List<ShopInfo> shopList = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAEmideaCustemerQueryReq);
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("cusName", shopInfo.getShopName());
		params.put("cusStoreType", shopInfo.getShopType() == null ? "" : shopInfo.getShopType());
		params.put("x", shopInfo.getLongitude());
		params.put("y", shopInfo.getLatitude());
		params.put("queryStart", rStart);
		params.put("queryEnd", rEnd);
		try {
			String response = getEServerNetwork().callService(params);
			this.analytic(response);
			if (mResult) {			
				// Integer.valueOf throws on a missing or non-numeric count, and the generic catch
				// then sets STATE to 1000 and returns null.
				this.totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
				if(this.totalCount > 0) {
					shopList = new ArrayList<ShopInfo>(21);
					// Each block is cut from its opening tag up to its closing tag. For
					// "<customer>A</customer><customer>B</customer>" the first pass takes indexes
					// 0 to 11 ("<customer>A"), and both searches then restart at 12, finding 22
					// and 33 for the second block.
					int istart = mRespBody.indexOf("<customer>");
					int iend = mRespBody.indexOf("</customer>");
					while(istart >= 0) {
						// An opening tag with no closing tag after it ends parsing and returns the
						// customers read so far.
						if(iend <= 0) {
							return shopList;
						} else {
							ShopInfo tmpShopInfo = new ShopInfo();
							String anObject = mRespBody.substring(istart, iend);
							tmpShopInfo.setShopInfoId(StringUtil.string2Long(anObject, "<cusId>", "</cusId>"));
							tmpShopInfo.setShopName(StringUtil.replace(anObject, "<cusName>", "</cusName>"));
							tmpShopInfo.setShopAddress(StringUtil.replace(anObject, "<cusAddress>", "</cusAddress>"));
							tmpShopInfo.setRecordSum(totalCount);
							shopList.add(tmpShopInfo);
							istart = mRespBody.indexOf("<customer>", iend + 1);
							iend = mRespBody.indexOf("</customer>", iend + 1);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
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
		return shopList;
	}

	/**
	 * 名字查询客户历史记录
	 * 
	 * @param name
	 *            客户名字
	 * @param rstart
	 *            客户记录的开始位置
	 * @param rend
	 *            客户记录的结束位置
	 * @return
	 */
	public List<ShopInfo> findShopHistoryByName(String name, int rstart, int rend) {
		// Same block scan as findAndCheckShopList, but it also reads add date, audit status and
		// audit date. The count is converted with StringUtil.stringToInteger rather than
		// Integer.valueOf.
		List<ShopInfo> shopList = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAEmideaCustomerSaveResultReq);
		params.put("employeeId", mEngine.getUser().getVasUserId());
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("cusName", name);
		params.put("queryStart", rstart);
		params.put("queryEnd", rend);
		try {
			String response = getEServerNetwork().callService(params);
			this.analytic(response);
			if (mResult) {			
				this.totalCount = StringUtil.stringToInteger(StringUtil.replace(mRespBody, "<count>", "</count>"));
				if(this.totalCount > 0) {
					shopList = new ArrayList<ShopInfo>(21);
					int istart = mRespBody.indexOf("<customer>");
					int iend = mRespBody.indexOf("</customer>");
					while(istart >= 0) {
						if(iend <= 0) {
							return shopList;
						} else {
							ShopInfo tmpShopInfo = new ShopInfo();
							String anObject = mRespBody.substring(istart, iend);
							tmpShopInfo.setShopInfoId(StringUtil.string2Long(anObject, "<cusId>", "</cusId>"));
							tmpShopInfo.setShopName(StringUtil.replace(anObject, "<cusName>", "</cusName>"));
							tmpShopInfo.setShopAddress(StringUtil.replace(anObject, "<cusAddress>", "</cusAddress>"));
							tmpShopInfo.setAddTime(StringUtil.replace(anObject, "<cusAddDate>", "</cusAddDate>"));
							tmpShopInfo.setApproveStatus(StringUtil.replace(anObject, "<cusAudit>", "</cusAudit>"));
							tmpShopInfo.setApproveTime(StringUtil.replace(anObject, "<cusAuditDate>", "</cusAuditDate>"));
							tmpShopInfo.setRecordSum(totalCount);
							shopList.add(tmpShopInfo);
							istart = mRespBody.indexOf("<customer>", iend + 1);
							iend = mRespBody.indexOf("</customer>", iend + 1);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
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
		return shopList;
	}	

	/**
	 * 查询超市连锁信息
	 * 
	 * @param rStart
	 * @param rEnd
	 * @return
	 */
	public List<SelectorInfo> getSelectorSupers(int rStart, int rEnd) {
		// The chain list is read from <customer> blocks, and its total comes from <totalCount>
		// rather than <count>.
		List<SelectorInfo> selectorList = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryCustomerChainReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("queryStart", rStart);
		params.put("queryEnd", rEnd);
		try {
			String response = getEServerNetwork().callService(params);
			this.analytic(response);
			if (mResult) {			
				this.totalCount = StringUtil.stringToInteger(StringUtil.replace(mRespBody, "<totalCount>", "</totalCount>"));
				if(this.totalCount > 0) {
					selectorList = new ArrayList<SelectorInfo>(21);
					int istart = mRespBody.indexOf("<customer>");
					int iend = mRespBody.indexOf("</customer>");
					while(istart >= 0) {
						if(iend <= 0) {
							return selectorList;
						} else {
							// values holds name, id, area name and area id in that order, and the
							// name also serves as the SelectorInfo label.
							String [] values = new String[4];
							String anObject = mRespBody.substring(istart, iend);
							values[0] = StringUtil.replace(anObject, "<cusName>", "</cusName>");
							values[1] = StringUtil.replace(anObject, "<cusId>", "</cusId>");
							values[2] = StringUtil.replace(anObject, "<areaName>", "</areaName>");
							values[3] = StringUtil.replace(anObject, "<areaId>", "</areaId>");
							SelectorInfo tmpsInfo = new SelectorInfo(values[0], values);
							tmpsInfo.setRecordSum(totalCount);
							selectorList.add(tmpsInfo);
							istart = mRespBody.indexOf("<customer>", iend + 1);
							iend = mRespBody.indexOf("</customer>", iend + 1);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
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
		return selectorList;
	}

	/**
	 * 查询巡查区域信息
	 * 
	 * @param rStart
	 * @param rEnd
	 * @return
	 */
	public List<SelectorInfo> getSelectorAreas(int rStart, int rEnd) {
		List<SelectorInfo> selectorList = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId, EServerNetStatic.ESCommandReq.OAQueryPartolAreaReq);
		params.put("companyId", mEngine.getUser().getVasCompanyId());
		params.put("queryStart", rStart);
		params.put("queryEnd", rEnd);
		try {
			String response = getEServerNetwork().callService(params);
			this.analytic(response);
			if (mResult) {			
				this.totalCount = StringUtil.stringToInteger(StringUtil.replace(mRespBody, "<totalCount>", "</totalCount>"));
				if(this.totalCount > 0) {
					selectorList = new ArrayList<SelectorInfo>(21);
					// Areas use <area> blocks, and values holds only name then id.
					int istart = mRespBody.indexOf("<area>");
					int iend = mRespBody.indexOf("</area>");
					while(istart >= 0) {
						if(iend <= 0) {
							return selectorList;
						} else {
							String [] values = new String[2];
							String anObject = mRespBody.substring(istart, iend);
							values[0] = StringUtil.replace(anObject, "<name>", "</name>");
							values[1] = StringUtil.replace(anObject, "<id>", "</id>");
							SelectorInfo tmpsInfo = new SelectorInfo(values[0], values);
							tmpsInfo.setRecordSum(totalCount);
							selectorList.add(tmpsInfo);
							istart = mRespBody.indexOf("<area>", iend + 1);
							iend = mRespBody.indexOf("</area>", iend + 1);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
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
		return selectorList;
	}

	/**
	 * 按ID查询门店录入信息
	 */
	public ShopInfoCheck getShopInfoCheckById(long shopCheckId, long shopId) {
		// A positive check id loads the saved check; otherwise a fresh check is built from the
		// shop record by shopId.
		ShopInfoCheck sck = null;
		if (shopCheckId > 0) {
			sck = fmcgDBUtils.getShopInfoCheckById(shopCheckId);
		} else {
			sck = fmcgDBUtils.getShopInfoByIdForCheck(shopId);
		}
		return sck;
	}

	/**
	 * 保存门店检查信息
	 */
	public boolean storeShopInfoCheck(ShopInfoCheck shopInfo) {
		// Starts as true, so only a failed update, a failed insert or an exception turns it false.
		boolean rel = true;
		long temp;
		try {
			// An existing check is updated and counts as failed when no rows change; a new one is
			// inserted, where -1 means failure.
			if (shopInfo.getShopCheckId() > 0l) {
				temp = fmcgDBUtils.updateCheckShopInfo(shopInfo);
				if (temp <= 0) {
					rel = false;
				}
			} else {
				temp = fmcgDBUtils.insertCheckShopInfo(shopInfo);
				if (temp == -1l) {
					rel = false;
				} else {
					// The new row id is written back so that the next save updates this row
					// instead of inserting again.
					shopInfo.setShopCheckId(temp);
					// Links the new check to its visit record through the check id; the result of
					// updateVistFlowData does not affect the return value.
					VisitFlowInfo visitFlowInfo = new VisitFlowInfo();
					visitFlowInfo.setRecordId(shopInfo.getVisitRocordId());
					visitFlowInfo.setCustomerCheckId(temp);
					fmcgDBUtils.updateVistFlowData(visitFlowInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			rel = false;
		}
		return rel;
	}

	/**
	 * 客户类型 维护在字典表中, 区域维护在本地
	 * 
	 * @return
	 */
	public String[][] getShopTypes() {
		// The type codes 8, 2 and 12 are passed straight through as dictionary types for the
		// current company.
		return changeDictListToArrays(8L);
	}

	public String[][] getShopLevels() {
		return changeDictListToArrays(2L);
	}

	public String[][] getProductTypes() {
		return changeDictListToArrays(12L);
	}

	public String[][] getShopAreas() {
		// Hard-coded, but shaped like changeDictListToArrays output: row 0 holds display names,
		// row 1 holds the matching ids.
		String[][] sts = { { "华南", "华北", "华2", "华3" }, { "1", "2", "3", "4" } };
		return sts;
	}

	public String[][] changeDictListToArrays(long type) {
		// If the dictionary is empty or the lookup throws, this is returned with both rows null,
		// so callers must check selects[0] before using it.
		String[][] selects = new String[2][];
		List<DictionaryInfo> dictList = null;
		try {
			dictList = fmcgDBUtils.getDictionaryByType(type, mEngine.getUser()
					.getVasCompanyId());
			if (dictList != null && dictList.size() > 0) {
				// Parallel rows: with entries (name "A", id 5) and (name "B", id 9) the result is
				// {{"A","B"},{"5","9"}}.
				selects = new String[2][dictList.size()];
				for (int i = 0; i < dictList.size(); i++) {
					DictionaryInfo dInfo = dictList.get(i);
					selects[0][i] = dInfo.getDataName();
					selects[1][i] = dInfo.getDataId() + "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selects;
	}

	/**
	 * 获取我的客户
	 * 
	 * @param lon
	 * @param lat
	 * @param reqStart
	 * @param reqEnd
	 * @return
	 * @throws Exception
	 */
	public List<ShopInfo> getMyStoreList(String param, float lon, float lat,
			int reqStart, int reqEnd) throws Exception {
		// Unlike the other queries, this one throws network and parse errors to the caller,
		// returns null only when mResult is false, and returns an empty list when the count is
		// zero.
		List<ShopInfo> shopInfoList = new ArrayList<ShopInfo>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.cmdId,
				EServerNetStatic.ESCommandReq.OAEmideaCustomersForMEReq);
		params.put("employeeId", mEngine.getUser().getVasUserId());
		// The key is lower-case "companyid" here, while the other queries send "companyId".
		params.put("companyid", mEngine.getUser().getVasCompanyId());
		params.put("queryParam", param);
		params.put("x", lon);
		params.put("y", lat);
		params.put("queryStart", reqStart);
		params.put("queryEnd", reqEnd);
		String response = getEServerNetwork().callService(params);
		this.analytic(response);
		if (!mResult) {
			return null;
		} else {
			int start;
			int end;
			this.totalCount = Integer.valueOf(StringUtil.replace(mRespBody, "<count>", "</count>"));
			if (totalCount > 0) {
				start = mRespBody.indexOf("<customer>");
				end = mRespBody.indexOf("</customer>");
				// Both indexes are checked in the loop condition, so a missing closing tag stops
				// parsing. recordSum is not set on these shops.
				while (start >= 0 && end > 0) {
					ShopInfo temp2 = new ShopInfo();
					String anObject = mRespBody.substring(start, end);
					temp2.setShopInfoId(StringUtil.string2Long(anObject, "<cusId>", "</cusId>"));
					temp2.setShopName(StringUtil.replace(anObject, "<cusName>", "</cusName>"));
					temp2.setShopAddress(StringUtil.replace(anObject, "<cusAddress>", "</cusAddress>"));
					shopInfoList.add(temp2);
					start = mRespBody.indexOf("<customer>", end + 1);
					end = mRespBody.indexOf("</customer>", end + 1);
				}
			}
		}
		return shopInfoList;
	}

	@Override
	public int getUpLoadingCount(VisitFlowInfo info) {
		// The pending-upload count comes from the local database and needs no network call.
		return fmcgDBUtils.getShopCount(info);
	}
}
