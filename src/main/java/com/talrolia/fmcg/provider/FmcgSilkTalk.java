/*
 * Holds table and column names for the app's local database as compile-time String constants, one
 * nested class per table, with no state and no behaviour beyond one static getter. Every nested
 * class implements android.provider.BaseColumns, so each also exposes _ID ("_id") and _COUNT
 * ("_count") unless it declares its own _ID, which then hides the inherited one for that class.
 * ShopInfoCheckTable extends ShopInfoTable, the only inheritance between tables, so it carries all
 * of that table's column names plus five of its own. Because every field is a static final String
 * set from a literal, javac inlines its value into each class that reads it, so a changed name
 * reaches a caller only once that caller is recompiled. The same constant name often holds
 * different strings in different classes, so every reference must be qualified with the table
 * class it means.
 */
package com.talrolia.fmcg.provider;

import android.provider.BaseColumns;

/**
 * Outer holder for the per-table classes below; it declares no fields of its own, and its public
 * constructor builds an instance with no state.
 */
public class FmcgSilkTalk {
    public FmcgSilkTalk() {
    }

    /**
     * Left non-final, unlike every other nested class here, so that ShopInfoCheckTable can extend
     * it and reuse all of its column constants.
     */
    public static class ShopInfoTable implements BaseColumns {
        public ShopInfoTable() {
        }

        /**
         * 店铺信息表
         */
        public static final String TABLE_NAME = "shopInfo_table";

        /**
         * Columns here use snake_case strings that match their constant names without the leading
         * underscore, e.g. _SHOP_LEVEL gives "shop_level".
         */
        public static final String _USER_ID="user_id";  //用户ID
        /**
         * Holds "shop_id", while the shop-id constants of the guide and sample tables hold
         * "guide_shop_id" and "sample_shop_id", so a bare _SHOP_ID means different columns
         * depending on which class qualifies it.
         */
        public static final String _SHOP_ID = "shop_id";// 顾客ID
        public static final String _SHOP_NAME = "shop_name";// 客户名称
        public static final String _SHOP_TYPE = "shop_type";//店铺类型
        public static final String _SHOP_LEVEL = "shop_level";//门店级别
        public static final String _COMPANY_ID = "company_id";//公司 id
        public static final String _BELONG_PERSON_ID = "belong_person_id";// 负责人id
        public static final String _PHOTO_PATH = "photo_path";// 照片路径
        public static final String _BELONG_SUPER = "belong_super";// 所属督导
        public static final String _BELONG_AREA = "belong_area";// 所属片区
        public static final String _BELONG_SUPER_NAME = "belong_super_name";// 所属督导名
        public static final String _BELONG_AREA_NAME = "belong_area_name";// 所属片区名
        public static final String _ADD_TIME = "add_time";// 新增时间
        public static final String _MODIFY_TIME = "modify_time";// 修改时间
        public static final String _LINKMAN_ID = "linkman_id";//联系人 id
        public static final String _LINKMAN_NAME = "linkman_name";// 联系人姓名
        public static final String _LINKMAN_MOBILE = "linkman_mobile";// 手机
        public static final String _LINKMAN_EMAIL = "linkman_email";// Email
        public static final String _LINKMAN_POSITION = "linkman_position";//联系人职务
        public static final String _SHOP_PHONE_NUM = "shop_phone_num";// 座机
        public static final String _SHOP_FAX = "shop_fax";//传真
        public static final String _SHOP_ADDRESS = "shop_address";// 店铺地址
        public static final String _COMMENT = "comment";//备注
        public static final String _LONGITUDE = "longitude";// 经度
        public static final String _LATITUDE = "latitude";// 纬度
        public static final String _ROUTE_ID = "route_id";//所属路线
        public static final String _ROUTE_NAME = "route_name";//所路线名称
        public static final String _SHOP_CODE = "shop_code";//店铺编码
        public static final String _FOCUS_ON = "focus_on";//焦点
        public static final String _REMARK = "remark";//备注
        public static final String _USER_VAS_ID = "user_vas_id";//上下线id
        /**
         * Spelled "locate_way" here but "locateWay" in ArrivedInfoTable, so the two tables cannot
         * share one hand-written column name.
         */
        public static final String _LOCATE_WAY = "locate_way";//定位方式

        /**
         * 表中主键id
         **/
        public static String getShopId() {
            // Static, so the call binds at compile time to ShopInfoTable._SHOP_ID;
            // ShopInfoCheckTable.getShopId() therefore also returns "shop_id", because the
            // subclass inherits that field and does not redeclare it.
            return _SHOP_ID;
        }

    }
    /**
     * Inherits every column constant of ShopInfoTable unchanged, and its own TABLE_NAME hides the
     * parent's. ShopInfoCheckTable.TABLE_NAME is "shopInfoCheck_table", while
     * ShopInfoCheckTable._SHOP_NAME still resolves to "shop_name".
     */
    public static final class ShopInfoCheckTable extends ShopInfoTable implements BaseColumns {
        /**
         * 店铺检核表
         */
        public static final String TABLE_NAME = "shopInfoCheck_table";
        public static final String _SAMPLE_CHECK_IDS="sample_check_ids";
        public static final String _GUIDE_CHECK_IDS="guide_check_ids";
        /**
         * The three columns from here on use camelCase strings ("checkPerson", "checkTime",
         * "extendFeild"), unlike the snake_case strings inherited from ShopInfoTable, so raw SQL
         * must match each spelling exactly.
         */
        public static final String _CHECK_PERSON="checkPerson";//稽查员id
        public static final String _CHECK_TIME="checkTime";//稽查时间
        public static final String _EXTEND_FEILD="extendFeild";//扩展字段

    }


    /**
     * Its column strings all carry a "guide_" prefix, so none of them collide with a column name
     * of ShopInfoTable.
     */
    public static final class GuideInfoTable implements BaseColumns {
        public GuideInfoTable() {
        }

        /**
         * 导购信息
         */
        public static final String TABLE_NAME = "guideInfo_table";

        public static final String _SHOP_ID = "guide_shop_id";// 顾客ID
        public static final String _GUIDE_PRODTYPE = "guide_prodtype";// 导购产品
        public static final String _GUIDE_NAME = "guide_name";// 导购名
        public static final String _GUIDE_MOBILE = "guide_mobile";// 导购联系方式

    }


    /**
     * Mirrors GuideInfoTable column for column, with a "guide_check_" prefix and _CHECKSHOP_ID in
     * place of _SHOP_ID. Code that copies rows between the two tables has to map each constant to
     * its counterpart rather than reuse one name.
     */
    public static final class GuideInfoCheckTable implements BaseColumns {
        public GuideInfoCheckTable() {
        }

        /**
         * 导购信息检核
         */
        public static final String TABLE_NAME = "guideInfoCheck_table";

        public static final String _CHECKSHOP_ID = "guide_checkshop_id";// 顾客ID
        public static final String _GUIDE_PRODTYPE = "guide_check_prodtype";// 导购产品
        public static final String _GUIDE_NAME = "guide_check_name";// 导购名
        public static final String _GUIDE_MOBILE = "guide_check_mobile";// 导购联系方式
    }

    /**
     * Same pattern as the guide tables: every column string starts with "sample_", and
     * SampleInfoCheckTable below holds the "sample_check_" counterpart of each one.
     */
    public static final class SampleInfoTable implements BaseColumns {
        public SampleInfoTable() {
        }

        /**
         * 样品表
         */
        public static final String TABLE_NAME = "sampleInfo_table";

        public static final String _SHOP_ID = "sample_shop_id"; // 顾客ID
        public static final String _SAMPLE_PRODTYPE = "sample_prodtype";// 样品抽炒
        public static final String _SAMPLE_MYCOMPSUM = "sample_mycompsum"; // 本品样品余量
        public static final String _SAMPLE_OTHERCOMPSUM = "sample_othercompsum";// 其他品样品余量

    }


    /**
     * _CHECKSHOP_ID here pairs with SampleInfoTable._SHOP_ID; the other three constants keep their
     * names and differ only in their strings.
     */
    public static final class SampleInfoCheckTable implements BaseColumns {
        public SampleInfoCheckTable() {
        }

        /**
         * 样品表检核
         */
        public static final String TABLE_NAME = "sampleInfoCheck_table";

        public static final String _CHECKSHOP_ID = "sample_checkshop_id";// 顾客ID
        public static final String _SAMPLE_PRODTYPE = "sample_check_prodtype";// 样品抽炒
        public static final String _SAMPLE_MYCOMPSUM = "sample_check_mycompsum"; // 本品样品余量
        public static final String _SAMPLE_OTHERCOMPSUM = "sample_check_othercompsum"; // 其他品样品余量

    }


    /**
     * Declares its own _ID, so within this class the BaseColumns value is hidden.
     */
    public static final class VisitInfoTable implements BaseColumns {
        public VisitInfoTable() {
        }

        public static final String TABLE_NAME = "visitInfo_table";

        /**
         * Hides BaseColumns._ID, so VisitInfoTable._ID is "id" and not "_id"; only an explicit
         * BaseColumns._ID reference still yields "_id".
         */
        public static final String _ID = "id";
        public static final String _SHOP_ID = "shop_id";//拜访店铺id
        public static final String _USER_ID = "user_id";
        public static final String _PLAN_ID = "plan_id";//计划表id
        public static final String _PLAN_NO = "plan_no"; //计划表单号
        public static final String _PLAN_STATUS = "plan_status";//计划表审核状态 0:未保存，1:未生效，2:未审核 3:已生效 4:已驳回
        public static final String _PLAN_TYPE = "plan_type";   // 0：正常-1:破天荒 2:插入
        public static final String _BEGIN_DATE = "begin_date"; //拜访开始时间
        public static final String _END_DATE = "end_date";    //拜访结束时间
        public static final String _INSPECTED = "inspected"; //是否已稽查 0:否，1:是
        public static final String _PLAN_EXECUTE_STATUS = "plan_execute_status";//计划表执行状态 0:未拜访，1:已拜访
        public static final String _LEAVE_CAUSE = "leave_cause";//下架原因
        /**
         * Constant name _RECORDID has no inner underscore, while the column string "record_id"
         * does.
         */
        public static final String _RECORDID = "record_id";
        public static final String _EXCUSE_FLAG = "excuse_flag";//拍照的标识  0为没有拍照，1位拍照了
        public static final String _EXCUSE_TIME = "excuse_time";//拍照的标识  时间
        public static final String _FLOW_FLAG = "flow_flag";//流向标识

    }

    /**
     * 拜访流程
     */
    public static final class VisitFlowTable implements BaseColumns {
        public VisitFlowTable() {
        }

        /**
         * Every column string in this table equals its constant name with the leading underscore
         * dropped, e.g. _mPlanId gives "mPlanId", _mUploadState gives "mUploadState".
         */
        public static final String TABLE_NAME = "visitFlow_table";

        public static final String _mUserId = "mUserId"; //用户id
        public static final String _mCustomerId = "mCustomerId";  //顾客id
        public static final String _mPlanId = "mPlanId";  // 拜访id
        public static final String _mDailId = "mDailId"; //拜访单
        public static final String _mRecordId = "mRecordId"; //店铺检核id
        public static final String _mCustomerCheckId = "mCustomerCheckId";  //拜访产品检核
        public static final String _mArrivedId = "mArrivedId"; // 到货状况补充
        public static final String _mProductId = "mProductId"; // 产品陈列

        public static final String _mVicidId = "mVicidId"; // 活鲜检核
        public static final String _mPromotionId = "mPromotionId"; // 美容促销
        public static final String _mAuctionId = "mAuctionId"; // 竞品调查
        public static final String _mCommentId = "mCommentId"; // 拜访总结

        public static final String _mIsComplete = "mIsComplete"; //是否完成
        public static final String _mUploadedSize = "mUploadedSize";// 已经上传流程个数
        public static final String _mRecordSize = "mRecordSize";// 所有上传流程个数
        public static final String _mUploadState = "mUploadState"; // true或false
        public static final String _mUploadFlowId = "mUploadFlowId"; // 上传流程id
        public static final String _mUpdateTime = "mUpdateTime"; //执行的日期
    }

    /**
     * Redeclares _ID with "_id", the same string BaseColumns already supplies, so here the hidden
     * and the hiding values agree.
     */
    public static final class CompleteDailTable implements BaseColumns {
        public CompleteDailTable() {
        }

        public static final String TABLE_NAME = "DailComplete_table";

        public static final String _ID = "_id"; //主键id
        /**
         * Column strings here are camelCase ("userId", "recordId"), while VisitInfoTable spells
         * the same ideas "user_id" and "record_id".
         */
        public static final String _USERID = "userId";  //用户id
        public static final String _RECORDID = "recordId";  //最后完成的id

    }

    /**
     * 活鲜检核
     */
    public static final class CompleteVividCheckTable implements BaseColumns {
        public CompleteVividCheckTable() {
        }

        /**
         * _COMPLETE_ID also holds "_id", the string the inherited BaseColumns._ID gives, so both
         * constants name the same column of this table.
         */
        public static final String TABLE_NAME = "complete_vivid";
        public static final String _COMPLETE_ID = "_id"; // id
        public static final String _USER_ID = "userId"; // user_id
        public static final String _RECORD_ID = "recordId"; //record_id
        public static final String _COMPLETE_TIME = "completeTime"; // 提交的时间
        /**
         * A single column whose name is plural; what it holds and in what format is decided by the
         * code that writes it.
         */
        public static final String _IDS = "ids"; // 盘点数据ids
    }

    public static final class ArrivedInfoTable implements BaseColumns {
        public ArrivedInfoTable() {
        }

        /**
         * Constant names keep the camelCase of their strings, e.g. _saveUserId gives "saveUserId".
         */
        public static final String TABLE_NAME = "arrived_table";
        public static final String _mId = "mId"; // id
        public static final String _latitude = "latitude"; // 纬度
        public static final String _longitude = "longitude"; // 经度
        public static final String _locateWay = "locateWay"; // 定位方式 0:系统定位，1:地图定位
        public static final String _localPhotoPaths = "localPhotoPaths"; // 照片路径
        public static final String _serverPhotoPaths = "serverPhotoPaths"; // 后台照片名称
        public static final String _saveUserId = "saveUserId"; // 保存的人员
        public static final String _saveTime = "saveTime"; // 保存的时间
    }

    public static final class TourInStoreTable implements BaseColumns {
        public TourInStoreTable() {
        }

        public static final String TABLE_NAME = "tourInStoreTable_table";
        public static final String _mId = "mId"; // 主键ID
        /**
         * Constant names and strings differ here: _userId gives "mUserId", _summaryId gives
         * "mSummaryId" and _sumbitDate gives "mSumbitDate", so look up the constant rather than
         * derive the string from its name.
         */
        public static final String _userId = "mUserId"; // 人员
        public static final String _mShopId = "mShopId"; // 店铺ID
        public static final String _summaryId = "mSummaryId"; // 总结类型
        public static final String _summaryContent = "summaryContent"; // 总结内容
        public static final String _sumbitDate = "mSumbitDate"; // 提交日期
    }


    public static final class PromotionCompleteTable implements BaseColumns {
        public PromotionCompleteTable() {
        }

        /**
         * _promotionId, _shopsId and _userId are camelCase strings, unlike the "promotion_id"
         * spelling used by the promotion save tables.
         */
        public static final String TABLE_NAME = "promotionComplete_table";
        public static final String _mId = "mId";
        public static final String _promotionId = "promotionId";
        public static final String _shopsId = "shopsId";
        public static final String _userId = "userId";

    }


    public static final class PromotionProjectTable implements BaseColumns {
        public PromotionProjectTable() {
        }

        public static final String TABLE_NAME = "promotion_table";
        public static final String _En_Name = "en_name";
        public static final String _Name = "name";
        /**
         * CHECK is an SQL keyword, so raw SQL that names this "check" column has to quote it;
         * going through ContentValues keys or the constant alone does not change that for
         * hand-built statements.
         */
        public static final String _check = "check";
        public static final String _companyId = "companyId";
        public static final String _mId = "mId";
        public static final String _photo = "photo_url";
        public static final String _short = "short";
        /**
         * The string keeps a leading underscore ("_value"), unlike the column names next to it.
         */
        public static final String _value = "_value";

    }


    public static final class PromotionItemTable implements BaseColumns {
        public PromotionItemTable() {
        }

        public static final String TABLE_NAME = "promotion_item_table";

        public static final String _PROMOTION_ID = "promotion_id";
        public static final String _ITEM_ID = "item_id";
        /**
         * The string carries a leading underscore ("_check_type"), whereas
         * PromotionTable._CHECK_TYPE is "check_type"; the two names are not interchangeable.
         */
        public static final String _CHECK_TYPE = "_check_type";//check_type 0:下拉 1:输入框
        public static final String _NAME = "name";
        public static final String _NAME_EN = "name_en";
        public static final String _DISTITEM = "dist_item";
        public static final String _ORDER = "item_order";
        /**
         * The only constant here without a leading underscore in its name; its string is
         * "show_value".
         */
        public static final String SHOW_VALUE = "show_value";


    }

    public static final class PromotionTable implements BaseColumns {
        public PromotionTable() {
        }

        public static final String TABLE_NAME = "promotion_table";
        /**
         * Hides BaseColumns._ID with "id", as in VisitInfoTable.
         */
        public static final String _ID = "id";
        public static final String _USER_ID = "user_id";
        public static final String _TITLE = "title";
        public static final String _START_DATE = "start_date";
        public static final String _END_DATE = "end_date";
        public static final String _CATALOGS = "catalogs";
        /**
         * Named in lower case, unlike the upper-case constants around it; its string is
         * "project_ids".
         */
        public static final String _project_ids = "project_ids";
        public static final String _CHECK_TYPE = "check_type";

    }

    public static final class PromotionSaveTable implements BaseColumns {
        public PromotionSaveTable() {
        }

        /**
         * _PROMOTION_ID and _RECORD_ID hold the same strings ("promotion_id", "record_id") as in
         * PromotionItemSaveTable, and _ID hides BaseColumns._ID with "id".
         */
        public static final String TABLE_NAME = "promotion_save_table";
        public static final String _ID = "id";
        public static final String _PROMOTION_ID = "promotion_id";
        public static final String _RECORD_ID = "record_id";
        public static final String _NOTE = "note";

    }


    public static final class PromotionItemSaveTable implements BaseColumns {
        public PromotionItemSaveTable() {
        }

        /**
         * Shares "promotion_id" and "record_id" with PromotionSaveTable; _VALUE is stored as
         * "item_value", not "value".
         */
        public static final String TABLE_NAME = "promotion_item_save_table";
        public static final String _ID = "id";
        public static final String _PROMOTION_ID = "promotion_id";
        public static final String _RECORD_ID = "record_id";
        public static final String _VALUE = "item_value";
        public static final String _IS_CHECKED = "is_checked";
        public static final String _PHOTOS = "photos";


    }

    public static final class DailInfoTable implements BaseColumns {
        public DailInfoTable() {
        }

        /**
         * _TEMPID here is "temp_id"; the item tables below use the same constant name for
         * "dail_id".
         */
        public static final String TABLE_NAME = "dail_table";

        public static final String _TEMPID = "temp_id";
        public static final String _USERID = "user_id";
        public static final String _SHOPID = "shop_id";
        public static final String _NAME = "name";
        public static final String _INSPECTTYPENAME = "inspectypename";
        public static final String _SHOPTYPE = "shoptype";  //门店类型
        public static final String _TEMPNO = "temp_no";  //单号

    }

    /**
     * _TEMPID holds "dail_id", the same string as DailItemSaveTable._TEMPID, and _SHOPID is
     * camelCase "shopId" while DailInfoTable._SHOPID is "shop_id".
     */
    public static final class DailItemTable implements BaseColumns {
        public DailItemTable() {
        }

        public static final String TABLE_NAME = "dail_item_table";

        public static final String _ITEM_ID = "item_id";
        public static final String _NAME = "name";
        public static final String _CHECK_TYPE = "check_type";
        public static final String _SORT = "sort";
        public static final String _TEMPID = "dail_id";
        public static final String _USER_ID = "user_id";
        public static final String _DISTITEM = "dist_item";
        public static final String _SHOPID = "shopId";
    }

    public static final class DailSaveTable implements BaseColumns {
        public DailSaveTable() {
        }

        /**
         * Every column except _SHOPTYPE starts with "save_", and _NOTE's string is "save_node", so
         * the constant name and its stored string differ.
         */
        public static final String TABLE_NAME = "dail_save_table_name";
        public static final String _SAVE_TEMPID = "save_dail_id";
        public static final String _RECORD = "save_recordId";
        public static final String _NOTE = "save_node";
        public static final String _USER_ID = "save_user_id";
        public static final String _SHOPTYPE = "shoptype";

    }


    public static final class DailItemSaveTable implements BaseColumns {
        public DailItemSaveTable() {
        }

        /**
         * Mixes prefixes: most columns start with "save_", while _TEMPID is "dail_id", _USER_ID is
         * "user_id" and _CHECK is "is_check".
         */
        public static final String TABLE_NAME = "dail_item_save_table";

        public static final String _TEMPID = "dail_id";
        public static final String _ITEM_ID = "save_item_id";
        public static final String _NAME = "save_name";
        public static final String _VALUE = "save_value";
        public static final String _RECORDID = "save_record_id";  //记录id
        public static final String _URL = "save_url";
        public static final String _USER_ID = "user_id";
        public static final String _PHOTOS = "save_photo";
        public static final String _SORT = "save_sort";
        public static final String _CHECK_TYPE = "save_check_type";
        public static final String _CHECK = "is_check";

    }


    public static final class DialToCustomerTable implements BaseColumns {
        public DialToCustomerTable() {
        }

        /**
         * _TEMPID and _SHOPTYPE hold "temp_id" and "shoptype", the same strings as in
         * DailInfoTable; _ID hides BaseColumns._ID with "id".
         */
        public static final String TABLE_NAME = "dial_to_customer_table";

        public static final String _ID = "id";
        public static final String _TEMPID = "temp_id";
        public static final String _SHOPTYPE = "shoptype";

    }


    public static final class ProductToCustomerTable implements BaseColumns {
        public ProductToCustomerTable() {
        }

        public static final String TABLE_NAME = "product_to_customer_table";

        /**
         * Hides BaseColumns._ID with "c_id", so ProductToCustomerTable._ID is neither "_id" nor
         * "id".
         */
        public static final String _ID = "c_id";
        public static final String _USER_ID = "user_id";
        public static final String _CUSTOMER_ID = "c_customer_id";
        public static final String _CONDITION_ID = "c_condition_id";

    }

    public static final class UpLoadImageTable implements BaseColumns {
        public UpLoadImageTable() {
        }

        public static final String TABLE_NAME = "uploadImage_table";

        /**
         * The string keeps a leading underscore ("_url").
         */
        public static final String _URL = "_url";
        public static final String _RECORDID = "recordId";
        public static final String _ITEMID = "itemId";
        /**
         * Constant name and string differ: _PROMOINSID gives "promoinId".
         */
        public static final String _PROMOINSID = "promoinId";// 美容促销查看图片需要该字段
        public static final String _TYPE = "type";
        public static final String _USERID = "userId";

    }

    public static final class SimilarItemTable implements BaseColumns {
        public SimilarItemTable() {
        }

        /**
         * Its column strings (lively_sell_id, item_id, zh_name, is_has_photo, item_value,
         * vas_user_id, sort) are the same as VividCheckTable's, which adds _ID and _SHOP_ID and
         * has no _TYPE or _PHOTOS.
         */
        public static final String TABLE_NAME = "similar_item_table";

        public static final String _LIVELY_SELL_ID = "lively_sell_id";
        public static final String _ITEM_ID = "item_id";
        public static final String _ZH_NAME = "zh_name";
        public static final String _TYPE = "type";
        public static final String _IS_HAS_PHOTO = "is_has_photo";
        public static final String _ITEM_VALUE = "item_value";
        public static final String _VAS_USER_ID = "vas_user_id";
        public static final String _PHOTOS = "photos";
        public static final String _SORT = "sort";

    }

    public static final class PromotionToCustomerTable implements BaseColumns {
        public PromotionToCustomerTable() {
        }

        public static final String TABLE_NAME = "promotion_to_customer_table";

        /**
         * Hides BaseColumns._ID with "id".
         */
        public static final String _ID = "id";
        public static final String _CUSTOMER_ID = "customer_id";
        public static final String _PROMOTION_ID = "promotion_id";

    }


    /**
     * 专属产品
     */
    public static final class SingleProductInfoTable implements BaseColumns {
        public SingleProductInfoTable() {
        }

        /**
         * 表名字
         */
        public static final String TABLE_NAME = "single_product_table";

        /**
         * Columns here are snake_case; _CONDITION_ID holds "condition_id", the same string as
         * ConditionInfoTable._CONDITION_ID.
         */
        public static final String _PRODUCT_ID = "product_id";// 产品ID
        public static final String _BRAND_ID = "brand_id";// 品牌id
        public static final String _NAME = "name";// 订货名称
        public static final String _SHOPID = "shop_id";// 店铺id
        public static final String _CONDITION_ID = "condition_id";// 检核条id
        public static final String _USERID = "user_id";// 用户ID


    }


    public static final class DictionaryTable implements BaseColumns {
        public DictionaryTable() {
        }

        /**
         * Holds both _ADD_COMPANY_ID and _COMPANY_ID as two separate columns.
         */
        public static final String TABLE_NAME = "dictionary_table";

        public static final String _TYPE = "type";
        public static final String _DICT_ID = "dict_id";
        public static final String _NAME = "name";
        public static final String _GRADE = "grade";
        public static final String _SORT = "sort";
        public static final String _ADD_COMPANY_ID = "add_company_id";
        public static final String _COMPANY_ID = "company_id";

    }

    public static final class ConditionInfoTable implements BaseColumns {
        public ConditionInfoTable() {
        }

        public static final String TABLE_NAME = "condition_table";

        /**
         * Hides BaseColumns._ID with "id", alongside the separate "condition_id" column.
         */
        public static final String _ID = "id";
        public static final String _CONDITION_ID = "condition_id";//检核条Id
        public static final String _NAME = "name";//检核条名
        public static final String _SHOPID = "shop_id";//店铺id
        public static final String _USERID = "user_id";//用户id
        /**
         * The only camelCase string in this table ("categoryExpand").
         */
        public static final String _CATEGORYEXPAND = "categoryExpand";


    }


    public static final class ProductItemTable implements BaseColumns {
        public ProductItemTable() {
        }

        public static final String TABLE_NAME = "product_table";

        public static final String _ITEM_ID = "item_id";
        public static final String _NAME = "name";
        public static final String _CHECK_TYPE = "check_type";
        public static final String _SORT = "sort";
        /**
         * Stored as "condtion_id", spelled as shown, while ConditionInfoTable uses "condition_id";
         * code must go through the constant rather than retype either name.
         */
        public static final String _CONDITION_ID = "condtion_id";
        public static final String _USER_ID = "user_id";
        public static final String _DISTITEM = "dist_item";
        public static final String _SHOPID = "shopId";
        public static final String _ITEM_TYPE = "item_type";
    }

    public static final class ProductDistSaveTable implements BaseColumns {
        public ProductDistSaveTable() {
        }

        public static final String TABLE_NAME = "product_dist_table_name";
        /**
         * Every string here starts with "save_", and _NOTE again holds "save_node".
         */
        public static final String _CONDITIONID = "save_condition_id";
        public static final String _PRODUCTID = "save_product_id";
        public static final String _RECORD = "save_recordId";
        public static final String _NOTE = "save_node";
        public static final String _USER_ID = "save_user_id";
        public static final String _ITEM_TYPE = "save_item_type";

    }

    public static final class ProductItemSaveTable implements BaseColumns {
        public ProductItemSaveTable() {
        }

        public static final String TABLE_NAME = "product_save_table";

        public static final String _ITEM_ID = "save_item_id";//动态变量id
        /**
         * Stored as "save_condtion_id", spelled as shown; _PRODUCT_ID here is "save_product_id",
         * the same string as ProductDistSaveTable._PRODUCTID.
         */
        public static final String _CONDITION_ID = "save_condtion_id";//条码
        public static final String _PRODUCT_ID = "save_product_id";//产品id
        public static final String _VALUE = "save_value";//录入值
        public static final String _NAME = "save_name";//动态变量名
        public static final String _RECORDID = "save_record_id";  //记录id
        public static final String _URL = "save_url";
        public static final String _USER_ID = "user_id";
        public static final String _PHOTOS = "save_photo";
        public static final String _SORT = "save_sort";
        public static final String _CHECK_TYPE = "save_check_type";
        public static final String _ISCHECK = "is_check";
        public static final String _ITEM_TYPE = "save_item_type";

    }

    public static final class DictionaryProductRelevanceTable implements BaseColumns {
        public DictionaryProductRelevanceTable() {
        }

        /**
         * Names its table through _TABLE_NAME rather than TABLE_NAME, so code that expects a
         * TABLE_NAME constant on each class will not find one here.
         */
        public static final String _TABLE_NAME = "product_relevance_table";
        public static final String _PRODUCT_ID = "product_id";  //产品id
        public static final String _SHOP_ID = "shop_id";
        public static final String _PRODUCT_NAME = "product_name";
        public static final String _USER_ID = "user_id";

    }

    public static final class DictionaryProductSimilarTable implements BaseColumns {
        public DictionaryProductSimilarTable() {
        }

        /**
         * Also uses _TABLE_NAME; it shares "product_id", "similar_name", "similar_id" and
         * "factory" with DictionaryProductTable.
         */
        public static final String _TABLE_NAME = "similar_relevance_table";
        public static final String _PRODUCT_ID = "product_id";  //产品id
        public static final String _SIMILAR_NAME = "similar_name";
        public static final String _SIMILAR_ID = "similar_id";  //单选id
        public static final String _USER_ID = "user_id";
        public static final String _SHOP_ID = "shop_id";
        public static final String _FACTORY = "factory";

    }

    public static final class DictionaryProductTable implements BaseColumns {
        public DictionaryProductTable() {
        }

        /**
         * This class's table name is _TABLE_NAME ("similar_table"), declared further down;
         * constant order has no effect on the values.
         */
        public static final String _PRODUCT_ID = "product_id";  //产品id
        public static final String _SHOP_ID = "shop_id";  //店铺id
        public static final String _USERID = "user_id";  //用户id
        public static final String _SIMILAR_NAME = "similar_name";  //相似品名称
        public static final String _SIMILAR_ID = "similar_id";  //单选id
        public static final String _PRICE = "price";  //管控价
        public static final String _PROMOTION_PRICE = "promotion_price";  // 活动价
        public static final String _RECORD_ID = "record_id";  // 日志文件
        public static final String _FACTORY = "factory";  // 生产
        public static final String _REMARK = "remark";// 备注
        public static final String _PRODUCT_NAME = "product_name";
        public static final String _TIME_START = "time_start";// 活动开始
        public static final String _TIME_END = "time_end";// 活动结束
        public static final String _TABLE_NAME = "similar_table";  //表名字
        public static final String _ACCOMPLISH = "accomplish";//是否完成



    }


    /**
     * 盘点
     */
    public static final class VividCheckTable implements BaseColumns {
        public VividCheckTable() {
        }

        /**
         * _ID is redeclared with "_id", the same value as BaseColumns._ID, so it adds no new
         * column name.
         */
        public static final String TABLE_NAME = "vividCheck_table";
        public static final String _ID = "_id";
        public static final String _SHOP_ID = "shop_id";
        public static final String _ITEM_ID = "item_id";
        public static final String _LIVELY_SELL_ID = "lively_sell_id";
        public static final String _ZH_NAME = "zh_name";  //品名
        public static final String _IS_HAS_PHOTO = "is_has_photo"; // 是否拍照
        public static final String _ITEM_VALUE = "item_value";
        public static final String _VAS_USER_ID = "vas_user_id";
        public static final String _SORT = "sort";

    }


    public static final class VicidReviewTable implements BaseColumns {
        public VicidReviewTable() {
        }

        /**
         * 活鲜检核table
         */
        public static final String TABLE_NAME = "vicidReview_table";

        public static final String _mId = "mId"; //活鲜检核ID
        /**
         * The string keeps a leading underscore ("_mShopId"), unlike the other columns of this
         * table, which drop it.
         */
        public static final String _mShopId = "_mShopId"; //店铺ID
        public static final String _mPoster = "mPoster"; //否有活鲜专柜
        public static final String _mDecoratingBooth = "mDecoratingBooth"; //专柜是否进行装饰
        public static final String _mPosterNum = "mPosterNum"; //海报物料中吊旗数量
        public static final String _mShelf = "mShelf"; //货架的数量
        public static final String _mTaiKa = "mTaiKa"; //台卡的数量
        public static final String _mDiaoqi = "mDiaoqi"; //吊旗的数量
        public static final String _mKehuBinGui = "mKehuBinGui"; //客户陪同是否有宾归进行活鲜营养书的推广
        public static final String _mZiyouBinGui = "mZiyouBinGui"; //自由是否有宾归进行活鲜营养书的推广
        public static final String _mBinMen = "mBinMen"; //前门的数量
        public static final String _mChaPai = "mChaPai"; //插牌的数量
        public static final String _mWeiDang = "mWeiDang"; //围挡的数量
        public static final String _mShoppingGuide = "mShoppingGuide"; //是否有购导介绍
        public static final String _mSample = "mSample"; //专柜旁是否有持续销售样品供现场消费者免费试吃
        public static final String _mCheck = "mCheck"; //是否达成"8.8折"活鲜检核
        public static final String _mNodes = "mNodes"; //备注
        public static final String _mExtended_field = "mExtended_field"; //扩展字段
        /**
         * The only constant here without the "_m" prefix; its string is "UserCheckId".
         */
        public static final String _UserCheckId = "UserCheckId";

    }


    public static final class VividCheckSaveTable implements BaseColumns {
        public VividCheckSaveTable() {
        }

        /**
         * Column strings mix styles: "zh_name", "photo_url", "record_id", "en_name" and
         * "vivid_ids" are snake_case, while "userId", "isCheck", "shopId" and "itemId" are
         * camelCase.
         */
        public static final String TABLE_NAME = "vividSaveCheck_table";
        public static final String _ID = "_id";
        public static final String _ZH_NAME = "zh_name";  //品名
        public static final String _USER_ID = "userId";
        public static final String _PHOTO_URL = "photo_url";
        public static final String _RECORD_ID = "record_id";
        public static final String _VALUE = "value";
        public static final String _EN_NAME = "en_name";  //品名eng
        public static final String _SORT = "sort";
        public static final String _ISCHECK = "isCheck";  //是否拍照检核
        public static final String _SHOP_ID = "shopId";  //店铺id
        public static final String _ITEMID = "itemId";  //item_id
        public static final String _VIVID_IDS="vivid_ids";

    }

    /**
     * 相似品表
     */
    public static final class SimilarItemSaveTable implements BaseColumns {
        public SimilarItemSaveTable() {
        }

        /**
         * Same column layout as VividCheckSaveTable except that _SIMILAR_ID ("similarId") stands
         * where _ID is, and _RECORD_ID is "recordId" rather than "record_id".
         */
        public static final String TABLE_NAME = "similar_item_save_table";
        public static final String _SIMILAR_ID = "similarId";  //相似品id
        public static final String _ZH_NAME = "zh_name";  //相似品中文名
        public static final String _USER_ID = "userId";
        public static final String _PHOTO_URL = "photo_url";
        public static final String _RECORD_ID = "recordId";
        public static final String _VALUE = "value";
        public static final String _EN_NAME = "en_name";  //相似品英文名
        public static final String _SORT = "sort";//排序sort
        public static final String _ISCHECK = "isCheck";//是否拍照检核
        public static final String _SHOP_ID = "shopId";  //店铺id
        public static final String _ITEMID = "itemId";//活鲜检核的itemId

    }


}
