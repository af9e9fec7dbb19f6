package com.talrolia.ezgc.net;

import java.util.Random;

/**
 * ezServer网络静态类
 */
public class EServerNetStatic {
    public static final String LOG_TAG = EServerNetStatic.class.getSimpleName();

    /**
     * 读数据服务类型
     */
    public static byte READ_STATE = 0;
    /**
     * 包头预留用义 0位标识MD5摘要用于数据一致性验证
     */
    public static final byte MD5_RESERVE_HEADER = 1;
    /**
     * 包头预留用义 标识MD5摘要用于数据一致性验证，包含
     */
    public static final byte MD5_INCLUDE_RESERVE_HEADER = 3;
    /**
     * 包头预留用义 标识MD5值相同时不需要传递
     */
    public static final byte MD5_EQUAL_RESERVE_HEADER = 5;
    /**
     * 包头预留用义 4位标识用于数据压缩
     */
    public static final byte GZIP_RESERVE_HEADER = 16;
    /**
     * 网络连接终端标识
     */
    public static String type = "pda";
    /**
     * 网络连接业务标识
     */
    public static String business = "XN";
    /**
     * 数据长度
     */
    public static short dataLen = 0;

    /**
     * 生成非负的随机短整数
     */
    public static short genRandom() {
        short result;
        try {
            Random rand = new Random();
            result = (short) (rand.nextInt());
        } catch (Exception e) {
            Random rd = new Random();
            result = (short) (rd.nextInt());
        }
        if (result < 0) {
            result = (short) (-result & Short.MAX_VALUE);
        }
        return result;
    }

    /**
     * 读数据类型
     */
    public enum ESCommandResp {
        DefaultResp,            //默认返回0x0000
        XNLoginResp,            //登陆响应
        XNNKDictSynResp,        //纳客帮字典同步（排序）
        XNChangePwdResp,        //修改密码(特殊的登录请求，用在重通过验证的时候)
        XNNKModifyEmpInfoResp,  //员工信息批量同步
        OAQueryEmployeesResp,   //查询员工响应
        OAClientQueryResp,      //客户信息查询
        XNClientAddResp,        //将新建或修改的客户信息更新到受理方
        XNClientModifyResp,     //将新建或修改的客户信息更新到受理方
        XNClientDelResp,        //移除客户目录
        XNJudgeCustInfoResp,    //删除的客户资料恢复
        XNMTNewPreResp,         //预约会议创建
        XNSendSmsResp,          //好友短信邀请
        XNEmployeeCallOutResp,  //呼出
        XNMTNewPreMember1Resp,  //预约增加人员
        XNMTStartPreMeetingResp,//预约会议开始（生成会议号）
        XNNKCallResp,           //纳客通呼出
        XNQueryPolicysResp,     //连锁店-业绩统计
        XNDelPolicyResp,        //删除提成（业绩）方案
        XNSetPolicy1Resp,       //提成（业绩）分两步3.1：保存方案明细
        XNModifyPolicy1Resp,    //修改方案明细
        XNSetPolicyActivedResp, //提成（业绩）分两步3.2：保存方案基本信息
        PubAppCallResp,         //推广短信
        XNEnterpriseAddResp,    //公海抢客到私海
        XNEnterpriseModResp,    //公海改私海
        VasGetServiceResp,      //获取服务增值项
        XNUCValidateActionResp, //模块访问权限制
        OACRMQueryBizResp,      //CRM查询所有商机请求是否有要处理的工作任务数量
        XNCRMTaskQueryResp,     //CRM查询工作任务
        OAQueryBulletinResp,    //查询通知公告
        OAViewMessageInfoResp,  //查看详情
        OACRMBizQueryResp,      //查询商机
        SFListProcessBussResp,  //查询所有流程类别
        SFListProcessBussAllResp,  //查询流程类别，权限
        SFListProcessDefiResp,  //查询流程
        SFQueryDoingCountResp,  //我的待办提醒
        SFFlowApplyResp,        //申请流程
        SFQueryMyPInsResp,      //我申请的流程
        SFFlowAskingResp,       //单步信息
        SFToFlowApplyResp,      //发起请示流程申请
        SFDoFlowExecuteResp,    //申请单步骤
        SFDoFlowRejectResp,     //退单
        SFQueryFlowBackActivityResp, //查询可退节点
        SFDoFlowBackResp,       //执行退回
        SFQueryMyExecuteInsResp,//查询我执行的流程实例
        SFDailyFlowResp,        //日常流程
        SFFlowOpinionResp,      //查询流程操作记录
        OAQueryDoingWorkResp,   //查询待办工作流
        OAViewDoingWorkInfoResp,//查看待办工作流详情
        OAQueryAuditOpinionResp,//查询审批意见
        OAViewAuditOpinionInfoResp,//查看审批意见详情
        OAAuditDoingWorkInfoResp,//审批待办信息
        OaInsPermissionResp,    //验证流程实例
        OAQueryFeeApplyResp,    //查询报销申请
        OAViewFeeApplyResp,     //查看报销申请
        OAApplyDayOffResp,      //请假申请返回
        OAGetDayOffTotalResp,   //获取请假合计返回
        OAListDayOffApplyResp,  //休假查询返回
        OAViewDayOffApplyResp,  //休假详情返回
        OAQueryDayOffApplyResp, //查询休假申请
        OAApplyTripResp,        //发起出差申请
        OAQueryDailyAttendanceResp,//查询日常考勤
        OAQueryDocResp,         //查询公文
        OAViewDocResp,          //查看公文
        OAQueryPendingCountResp,//查询未审批工作流总条数
        XNCRMTaskAddResp,       //添加新任务
        OAApplyFlowChoiceResp,  //当前执行名节点可选流程节点列表
        OANodeApplyChoiceResp,  //流程节点列表
        OANodeApplyChoiceStepResp,//第一步，获取流程节点列表
        XNBlackQueryDataResp,   //第一步，查询所有 -公用
        XNBlackModResp,         //修改黑名单
        XNBlackDelResp,         //第一步，删除黑名单
        XNBlackAddResp,         //第一步，名单库 -公用
        OAQueryWFResp,          //我的工作流
        OAViewCommentResp,      //我的工作流点评
        OACRMPlanQueryResp,     //CRM工作计划查询
        OACRMRecordQueryResp,   //CRM工作记录查询
        OACRMPlanViewResp,      //CRM工作计划查看
        OACRMRecordViewResp,    //CRM工作记录查看
        OACRMViewBizResp,       //CRM查看商机
        OACRMPlanAddResp,       //CRM新建工作计划
        OACRMRecordAddResp,     //CRM新建工作记录
        OACRMBizSelectListResp, //CRM选择商机界面商机数据加载
        OACRMLinkmanQueryResp,  //CRM选择商机界面联系人加载
        OAWorkReportLoginResp,  //工作汇报-登陆
        OAWorkReportAddResp,    //工作汇报-写（填写）工作汇报
        OAWorkReportCheckResp,  //工作汇报-审批一个批准
        OAWorkReportViewResp,   //工作汇报-详细
        OACRMBizAddResp,        //CRM添加商机
        CRMEnterpriseSelectResp,//CRM客户选择
        OACRMPlanBizQueryResp,  //CRM工作计划中商机查询
        OAQueryDepartmentResp,  //部门查询
        OAWAPQueryEmployeeResp,  //考勤查询员工信息
        XNQueryGroupResp,        //查询某类组
        PhoneVersionResp,       //手机首页表单对应服务号
        OAQuerySmsApplyListResp,  //手机请短信响应号
        OAQuerySmsApplyDetailResp,  //手机请假申请响应号
        OAQuerySmsApplyPersonListResp,  //手机请假申请相应号添加申请人
        OAAddGPSResp,           //手机GPS点添加
        XNQueryEmployeePwdResp, //手机应用登录
        OAQueryGPSListResp,     //销售轨迹查询
        CRMcustemSaveResp,      //公海客户列表
        OACustomerSynchronizedResp,      //手机拜访申请
        OAViewGPSResp,          //销售轨迹查看
        OATryUseResp,           //手机版试用
        OAQueryWorkReportResp,  //工作汇报未审批列表
        OAViewWorkReportResp,   //工作汇报未审批 查看
        OAOperateWorkReportResp,//审批通过与不通过工作汇报共用
        WFQueryFMTypeResp,      //手机请销售助理支持
        WFFinanceApplyResp,     //手机财通支持
        OALoginRecordResp,      //插入登录流水记录
        CRMNameCardSaveResp,    //手机公海注册
        CRMproductQueryResp,    //手机产品查询
        OACRMBizPhaseResp,      //商机阶段列表
        OAListPayRecordResp,	//手机未申请报销单明细列表
        OAIntegralQueryNewResp, //手机额度查询（账户剩余明细）
        OAPayRecordInfoResp,    //手机报销单明细获取
        WFPayrecordApprovalResp,//报销单审批
        OAQueryMangerDeptResp,  //查看自己管理的部门
        GPSreportCommentAddResp,//销售轨迹-新增销售轨迹点评
        OAQueryCommentResp,     //查看员工点评列表
        XNSetEmployeeCallbackResp, //设置员工中继号
        XNQueryCompanyCallbackResp, //查询集团中继号（真实中继号）、虚拟中继号和分机信息
        OASaveWorkReportCommentsResp, //保存工作汇报点评
        OAViewWorkReportCommentResp,  //查看工作汇报点评
        OAGetCommentTypeResp,   //获取点评类型
        OAAddCommentResp,       //增加点评
        OAGetSelfCommentResp,   //获取当前点评人在同事、直属领导或间接上级的点评数据
        OACountNewNotice, //请求未阅读的公告、通知和未阅读的消息、待办工作、评论、点评以及待审批请示等信息
        OAAddPatrolRecordResp,          //保存客户签到拜访记录
        OAEmideaCustomersForMEResp,     //查询对接系统指定年月份的客户数据
        OAQueryPatrolHistoryListResp,   //查询客户签到拜访历史记录
        OAQueryPatrolRecordResp,        //查询签到拜访的客户记录
        OAAddWithdrawResp,              //保存借款申请记录
        OAEmideaCustemerQueryResp,      //获取客户信息
        OAEmideaCustomerSaveResp,       //保存客户信息
        OAEmideaCustomerSaveResultResp, //获取保存客户信息结果
        OAQuerySysDateResp,             //获取系统日期
        OAEmideaPatrolPlanListResp,             //获取客户拜访计划
        OAQueryPartolSellResp,          //获取客户拜访计划-预判
        OAQueryDictListResp,            //字典类查询
        OAEmideaCustomerCheckinResp,    //获取客户节后复工交流
        OAQueryPartolAreaResp,               //获取拜访的区县列表
        OAQueryCustomerChainResp,            //客户连锁查询
        OAQueryPartolLivelyResp,             //获取客户拜访的交流情况
        OAQuerySimilarResp,                  //获取相似客户
        OAEmideaPatrolSimilarSaveResp,       //保存拜访相似客户备注
        OAQueryEmideaDistributionResp,       //获取产品的分销
        OAQueryEmideaProductResp,            //获取产品信息
        OACheckDistributionResp,             //审核商家分销
        OAEnterpriseQueryResp,               //根据编号返回客户信息
        OACRMClientSaveResp,                 //CRM保存客户
        OAQueryMapListResp,                  //客户签到轨迹查询
        OAQueryPatrolItemResp,               //查询用户登录信息-查询考勤项
        OAModifyUserPwdResp,                 //移动版保存修后员工密码
        OAJLFlowApplyResp,                   //移动版销售节点发起申请
        OAJLQueryFlowResp,                   //移动版销售待办查询
        OAQueryPatrolDailyCheckResp,         //移动版日常生产电力设备巡检
        OAQueryPatrolDailyCheckItemResp,     //移动版日常生产电力设备巡检项目
        OAQueryMeetingResp,                  //移动版会议信息查询
        OACRMBizDelResp,                     //CRM 删除商机
        OACRMRecordDelResp,                  //CRM 删除工作记录
        OACommentsSaveResp,                  //保存评论
        OACRMCustomerViewResp,               //CRM 查看客户
        OACRMPlanDelResp,                    //CRM 删除工作计划
        OAAddWorkGPSResp,                    //保存销售轨迹信息(销售轨迹记录)
        OAQueryMyGPSListResp,                //查询销售轨迹记录信息
        OAQueryGPSTypeAddListResp,           //查询我的销售轨迹记录信息(用于选择添加销售轨迹记录)
        OACRMCustomerDelResp,                //CRM 删除客户
        OACRMEnterpriseSelectResp,           //CRM 客户选择
        OACRMCallRecordResp,                 //CRM 通话记录
        OAQueryPlanRelRecordListResp,        //查询工作计划关联的工作结果
        OAPlanOffRelRecordResp,              //解除工作计划关联的工作结果
        OAPlanRelRecordResp,                 //工作计划关联工作结果
        OAQueryCommentsResp,                 //查询评论信息
        OAQueryRecordRelPlanListResp,        //查询工作记录的工作计划信息
        CRMDictQueryResp,                    //CRM字典查询
        OACRMRecordEditResp,                 //编辑工作记录
        OACRMPlanEditResp,                   //编辑工作计划
        OACRMClientViewResp                  //客户详情的查看
    }

    /**
     * 请求数据类型
     */
    public enum ESCommandReq {
        XNLoginReq,            //登陆请求
        XNNKDictSynReq,        //纳客帮字典同步（排序）
        XNChangePwdReq,        //修改密码(特殊的登录请求，用在重通过验证的时候)
        XNNKModifyEmpInfoReq,  //员工信息批量同步
        OAQueryEmployeesReq,   //查询员工
        OAClientQueryReq,      //客户信息查询
        XNClientAddReq,        //将新建或修改的客户信息更新到受理方
        XNClientModifyReq,     //将新建或修改的客户信息更新到受理方
        XNClientDelReq,        //移除客户目录
        XNJudgeCustInfoReq,    //删除客户资料恢复
        XNMTNewPreReq,         //预约会议创建
        XNSendSmsReq,          //好友短信邀请
        XNEmployeeCallOutReq,  //呼出
        XNMTNewPreMember1Req,  //预约增加人员
        XNMTStartPreMeetingReq,//预约会议开始（生成会议号）
        XNNKCallReq,           //纳客通呼出
        XNQueryPolicysReq,     //连锁店-业绩统计
        XNDelPolicyReq,        //删除提成（业绩）方案
        XNSetPolicy1Req,       //提成（业绩）分两步3.1：保存方案明细
        XNModifyPolicy1Req,    //修改方案明细
        XNSetPolicyActivedReq, //提成（业绩）分两步3.2：保存方案基本信息
        PubAppCallReq,         //推广短信
        XNEnterpriseAddReq,    //公海抢客
        XNEnterpriseModReq,    //公海改私海
        VasGetServiceReq,      //获取服务增值项
        XNUCValidateActionReq, //模块访问权限制
        OACRMBizQueryReq,      //CRM查询所有商机是否有要处理的工作任务
        XNCRMTaskQueryReq,     //CRM查询工作任务
        OAQueryBulletinReq,    //查询通知公告
        OAViewMessageInfoReq,  //查看详情
        SFListProcessBussReq,  //查询所有流程类别
        SFListProcessBussAllReq, //查询流程类别，权限
        SFListProcessDefiReq,  //查询流程
        SFQueryMyPInsReq,      //我的申请的流程(流程实例)

        SFQueryDoingCountReq,  //待线提醒
        SFFlowApplyReq,        //申请流程

        SFToFlowApplyReq,      //单步信息
        SFDoFlowExecuteReq,    //申请单步骤
        SFFlowAskingReq,       //单步信息
        SFDoFlowRejectReq,     //退单
        SFQueryFlowBackActivityReq, //查询可退节点
        SFDoFlowBackReq,       //执行退回
        SFQueryMyExecuteInsReq,//查询我执行的流程实例
        SFDailyFlowReq,        //日常流程

        SFFlowOpinionReq,      //查询流程操作记录
        OAQueryDoingWorkReq,   //查询待办工作流
        OAViewDoingWorkInfoReq,//查看待办工作流详情
        OAQueryAuditOpinionReq,//查询审批意见

        OAViewAuditOpinionInfoReq,//查看审批意见详情
        WFAuditDoingWorkReq,     //待办工作中对流程实例的审批（同意或驳回，如果同意，s1：业务表中存储CA的证书，s2：流程实例继续执行；同意或驳回意见都会存储到一张公共审批意见表中；如果驳回：s1：质证信息存储在审批意见表中）

        OaInsPermissionReq,    //验证流程实例
        OAQueryFeeApplyReq,    //查询报销申请
        OAViewFeeApplyReq,     //查看报销申请
        WFDayOffApplyReq,      //请假申请

        OAGetDayOffTotalReq,   //获取请假合计
        OAListDayOffApplyReq,  //休假查询
        OAViewDayOffApplyReq,  //休假详情
        OAQueryDayOffApplyReq, //驳回项
        WFTripApplyReq,        //发起出差申请
        OAQueryDailyAttendanceReq,//查询日常考勤
        OAQueryDocReq,         //查询公文
        OAViewDocReq,          //查看公文

        OAQueryPendingCountReq,//查询待办工作流总条数
        XNCRMTaskAddReq,       //添加新任务
        OAApplyFlowChoiceReq,  //当前执行名节点可选流程节点列表
        OANodeApplyChoiceReq,  //流程节点列表

        OANodeApplyChoiceStepReq,//第一步，获取流程节点列表
        XNBlackQueryDataReq,   //第一步，查询所有
        XNBlackModReq,         //修改黑名单
        XNBlackDelReq,         //第一步，删除黑名单

        XNBlackAddReq,         //第一步，名单库
        OAQueryWFReq,          //我的工作流
        OAViewCommentReq,      //我的工作流点评
        OACRMPlanQueryReq,     //CRM工作计划查询

        OACRMRecordQueryReq,   //CRM工作记录查询
        OACRMPlanViewReq,      //CRM工作计划查看
        OACRMRecordViewReq,    //CRM工作记录查看
        OACRMBizViewReq,       //CRM查看商机

        OACRMPlanAddReq,       //CRM新建工作计划
        OACRMRecordAddReq,     //CRM新建工作记录
        OACRMBizSelectListReq, //CRM选择商机界面商机数据加载
        OACRMLinkmanQueryReq,  //CRM选择商机界面联系人加载

        OAWorkReportLoginReq,  //工作汇报-登陆
        OAWorkReportAddReq,    //工作汇报-写（填写）工作汇报
        OAWorkReportCheckReq,  //工作汇报-审批一个批准
        OAWorkReportViewReq,   //工作汇报-详细

        OACRMBizAdd,           //CRM添加商机
        OACRMEnterpriseSelect, //CRM客户选择
        OACRMPlanBizQueryReq,  //CRM工作计划中商机查询
        OAQueryDepartmentReq,  //部门查询

        OAWAPQueryEmployeeReq,   //考勤查询员工信息或修改员工密码
        XNQueryGroupReq,        //查询某类组
        PhoneVersionReq,        //手机首页表单对应服务号
        OAQuerySmsApplyListReq,  //手机请假查询

        OAQuerySmsApplyDetailReq,  //手机请假明细查询
        OAQuerySmsApplyPersonListReq,  //手机请假明细查询
        OAAddGPSReq,            //手机GPS点添加
        XNQueryEmployeePwdReq,  //手机应用登录

        OAQueryGPSListReq,      //销售轨迹查询
        OACRMBizAddReq,         //手机商机审核
        CRMcustemSaveReq,       //公海客户列表
        OACustomerSynchronizedReq,//手机拜访申请

        OAViewGPSReq,           //销售轨迹查看
        OATryUseReq,            //手机版试用
        OAQueryWorkReportReq,   //工作汇报未审批列表
        OAViewWorkReportReq,    //工作汇报未审批 查看

        OAOperateWorkReportReq, //审批通过与不通过工作汇报操作共用
        OACheckWorkReportReq,   //代替操作工作汇报（手机版已审批中看不到签名 但需要签名 所以重新请求一遍)
        WFQueryPreActivityReq,  //手机请销售助理支持
        WFNextStepsReq,         //手机请假销售助理上报下一步

        WFAskApplyReq,          //手机请示流程送审
        WFDoAskReq,             //手机请示流程审批
        OAstepReturnReq,        //手机端销售助理驳回重写
        WFCommonHRReq,          //手机常用表单之人事资料

        WFQueryFMTypeReq,       //手机请销售助理支持
        WFFinanceApplyReq,      //手机财通支持
        OALoginRecordReq,       //插入登录流水记录
        CRMNameCardSaveReq,     //手机公海注册
        OAAddFeedbackReq,       //添加反馈

        CRMproductQueryReq,     //手机商品查询
        OACRMBizPhaseReq,       //商机阶段列表
        OAListPayRecordReq,	//手机未申请报销单明细列表
        OAPayRecordInfoReq,     //手机报销单明细获取

        OAIntegralQueryNewReq,  //手机额度查询（账户剩余明细）
        WFPayrecordApprovalReq, //报销单审批
        OAQueryMangerDeptReq,   //查看自己管理的部门
        GPSreportCommentAddReq, //销售轨迹-新增销售轨迹点评

        OAQueryCommentReq,     //查看员工点评列表
        XNSetEmployeeCallbackReq, //设置员工中继号
        XNQueryCompanyCallbackReq, //查询集团中继号（真实中继号）、虚拟中继号和分机信息
        OASaveWorkReportCommentsReq, //保存工作汇报点评

        OAViewWorkReportCommentReq,  //查看工作汇报点评
        OAGetCommentTypeReq,   //获取点评类型
        OAAddCommentReq,       //增加点评
        OAGetSelfCommentReq,   //获取当前点评人在同事、直属领导或间接上级的点评数据
        OACountNewNoticeReq,     //请求未阅读的公告、通知和未阅读的消息、待办工作、评论、点评以及待审批请示等信息

        OACheckPatrolSellReq,      //请求返回 { "sell" : "评速"[评速、预判]，"items" : [{ "id" : "唯一标识","patrolName" : "名称"，"patrolCondition" : "检验条件"，"patrolType" : "检验类型[必须、可选]"，"patrolScore" : "分值","patrolResult" : "检验结果序号" }] }
        OACheckPatrolLivelyReq,      //请求返回 {"items":[{"id":"唯一标识","patrolName":"名称","patrolCondition":"检验条件","patrolType":"检验类型[必须、可选]","patrolScore":"分值"}]}
        OAAddPatrolBriefReq,      //客户拜访时，发起请求保存检测项目总结 {patrolId : "签到拜访ID", brief : "拜访总结"}
        OAAddPatrolRecordReq,      //保存客户签到拜访记录  patrolId: '签到拜访记录ID，修改时必须传递' ,  patrolTitle: "拜访标题"    ,   patrolDate: "拜访日期 yyyy-MM-dd", enterpriseNumber: "服药企业编号"
        OAEmideaCustomersForMEReq,      //查询对接系统指定年月份的客户数据 //返回 {{mewinId：编号, num : “客户编号”}}
        OAQueryPatrolHistoryListReq,      //返回 { histories: [{ patrolId : "签到拜访ID", code : "编号", name: "名称", address: "地址", signTime: "签到时间", signAddress: "签到地址", enterpriseNumber: "服药码"}], date : "指定的年月日" }
        OAAddWithdrawReq,      //返回借款申请ID

        OAEmideaCustemerQueryReq,    //获取客户信息
        OAEmideaCustomerSaveReq,     //保存客户信息
        OAEmideaCustomerSaveResultReq,  //保存客户信息的结果反馈(供前台轮询使用)
        OAQuerySysDateReq,              //获取系统日期
        OAEmideaPatrolPlanListReq,              //获取客户拜访计划
        OAQueryPartolSellReq,              //获取客户拜访计划-预判
        OAQueryDictListReq,                //字典类查询
        OAEmideaCustomerCheckinReq,        //获取客户节后复工交流
        OADonePatrolReq,                   //完成拜访
        OAQueryPartolAreaReq,         //获取拜访的区县列表
        OAQueryCustomerChainReq,            //客户连锁查询
        OAQueryPartolLivelyReq,          //获取客户拜访的交流情况
        OAQueryPatrolRecordReq,          //查询签到拜访的客户记录
        OAQuerySimilarReq,               //获取相似客户
        OAEmideaPatrolSimilarSaveReq,    //保存拜访相似客户备注
        OAQueryEmideaDistributionReq,   //获取产品的分销
        OAQueryEmideaProductReq,     //获取产品信息
        OACheckDistributionReq,            //审核
        OAEnterpriseQueryReq,            //根据编号返回客户信息
        OAQueryContractListReq,          //合同信息
        OAQueryRefundGoodsList,         //退货单信息列表
        OAContractInfo,                 //合同详情
        OARefundGoodsInfo,              //退货单，新建退货单
        OACRMClientSaveReq,               //CRM保存客户
        OAQueryMapListReq,                //客户签到轨迹查询
        OAQueryPatrolItemReq,             //查询用户登录信息-查询考勤项
        OAModifyUserPwdReq,               //移动版保存修后员工密码
        OAJLFlowApplyReq,                 //移动版销售节点发起申请
        OAJLQueryFlowReq,                 //移动版销售待办查询
        OAQueryPatrolDailyCheckReq,       //移动版日常生产电力设备巡检
        OAQueryPatrolDailyCheckItemReq,   //移动版日常生产电力设备巡检项目
        OACheckPatrolDailyItemReq,        //移动版日常巡检项目
        OAQueryMeetingReq,                //移动版会议信息查询
        OACRMBizDelReq,                   //CRM 商机 删除
        OACRMRecordDelReq,                //CRM 删除 工作记录
        OACommentsSaveReq,                //保存评论
        OACRMCustomerViewReq,             //CRM 查看客户
        OACRMPlanDelReq,                  //CRM 删除工作计划
        OAAddWorkGPSReq,                  //CRM 保存销售轨迹信息(销售轨迹记录)
        OAQueryMyGPSListReq,              //查询销售轨迹记录信息
        OAQueryGPSTypeAddListReq,         //查询我的销售轨迹记录信息(用于选择添加销售轨迹记录)
        OACRMCustomerDelReq,              //CRM 删除客户
        OACRMEnterpriseSelectReq,         //CRM 客户选择
        OACRMCallRecordReq,               //CRM 通话记录
        OAQueryPlanRelRecordListReq,      //查询工作计划关联的工作结果
        OAPlanOffRelRecordReq,            //解除工作计划关联工作记录
        OAPlanRelRecordReq,               //工作计划关联工作记录
        OAQueryCommentsReq,               //查询评论信息
        OAQueryRecordRelPlanListReq,      //查询工作记录的工作计划信息
        /* 查询CRM各模块（商机阶段，客户联系人状态，合作阶段）的行业
         * 天气，财通，姓名等信息*/
        CRMDictQueryReq, 
        OACRMRecordEditReq,                 //编辑工作记录
        OACRMPlanEditReq,                   //编辑工作计划
        OACRMClientViewReq                  //客户详情的查看
    }
}
