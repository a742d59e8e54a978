package com.talvofen.service.org.mch;

/**
 * Holds merchant status codes and flags as compile-time constants. Java copies such values into
 * every class that reads them, so a changed value only takes effect once those classes are
 * recompiled. The audit state numbers do not follow process order: 2 means not yet submitted,
 * while 0 means not yet reviewed.
 */
public final class ConstantMch {

    /** 逻辑删除 --未删除 */
    public final static int DATA_FLAG_ISREMOVE_NO = 0;
    /** 逻辑删除--已删除 */
    public final static int DATA_FLAG_ISREMOVE_YES = 1;

    /** 审核提交 --已提交审核 */
    public final static int EXAMINE_ISSUBMIT_YES = 1;
    /** 审核提交 --未提交审核 */
    public final static int EXAMINE_ISSUBMIT_NO = 0;

    /***
     * 审核状态  --审核通过
     ***/
    public final static int EXAMINE_STATE_YES = 1;
    /***
     * 审核状态  --未递交
     ***/
    public final static int EXAMINE_STATE_NOT = 2;
    /***
     * 审核状态  --未审核
     ***/
    public final static int EXAMINE_STATE_NO = 0;
    /***
     * 审核状态  --冻结
     ***/
    public final static int EXAMINE_STATE_FROZEN = 3;

    /**
     * 审核状态 --接口冻结直接冻住商户
     */
    public final static int EXAMINE_STATE_ITF_FROZEN = 4;

    /** 激活状态  --已激活*/
    public final static int ACTIVE_STATE_YES = 1;
    /** 激活状态  --未激活*/
    public final static int ACTIVE_STATE_NO = 0;
    /** 机构类型  --机构类型商户*/
    public final static int ORGTYPE_MCH = 2;
    
    /** 是否提交  --已提交*/
    public final static int ISSUBMIT_YES = 1;
    
    /** 商户货币*/
    public final static String CURRENCY = "CNY";
    
    /** 商户是否同步云 --已同步*/
    public final static int ISSYNC_YES = 1;
    /** 商户是否同步云 --未同步*/
    public final static int ISSYNC_NO = 0;
    
    /** 区域代码  --商户*/
    public final static String ADDR_CODE = "755";
    
    /** 商户是否管理员  --是*/
    public final static int IS_ADMIN_YES = 1;
    /** 商户是否管理员  --否*/
    public final static int IS_ADMIN_NO = 0;
    
    /** 是否启用  --是*/
    public final static int IS_ENABLED_YES = 1;
    /** 是否启用  --否*/
    public final static int IS_ENABLED_NO = 0;
    
    /** 商户渠道类型  --通道*/
    public final static String MCH_CHAN_TYPE = "1";
    
    /** 商户邮件是否发送*/
    public final static int MCH_SEND_EMAIL_YES = 1;
    /**
     * Mail not sent. As with the other yes/no flags here, 1 means yes and 0 means no.
     */
    public final static int MCH_SEND_EMAIL_NO = 0;
    
    /***
     * 商户申请状态  --未提交
     ***/
    public final static int MCH_APPLY_STATE_NO = 0;
    /***
     * 商户申请状态  --申请中
     ***/
    public final static int MCH_APPLY_STATE_HANDLE = 1;
    /***
     * 商户申请状态 --申请成功
     ***/
    public final static int MCH_APPLY_STATE_SUCCESS = 2;
    /***
     * 商户申请状态  --申请失败
     ***/
    public final static int MCH_APPLY_STATE_FAIL = 3;
    /***
     * 商户申请状态  --审核风控
     ***/
    public final static int MCH_APPLY_STATE_RISK = 4;
}
