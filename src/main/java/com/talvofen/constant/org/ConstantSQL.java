/*
 * Holds the raw SQL text used against the channel, merchant, center-merchant and sub-merchant
 * tables as string constants. The class has no state or methods beyond these constants. Statements
 * with ":name" placeholders take named parameters bound at execution time. Queries that end in an
 * open WHERE clause let further conditions be appended.
 */
package com.talvofen.constant.org;

/**
 * 常用SQL语句集合类
 **/
public class ConstantSQL {

    /**
     * Selects chan_info rows with chan_type 0, aliased to camelCase names. Both joins are LEFT
     * JOINs, so a channel with no matching entity_info or bank_org row is still returned, with
     * appCode, categoryType or bankName as null.
     */
    public static final String AGENT_LIST_QUERY = "SELECT ci.name as name, ci.org_id as orgId, " +
        "ci.chan_code as chanCode, ci.treelevel as agentRank, " +
        "ci.bank_code as bankCode, bo.name as bankName, ci.exam_state as examState, " +
        "ci.parent_chan_code as parentChanCode, ci.register_time registerTime, ei.app_code as appCode, " +
        "ci.active_state as activeState, ei.category_type AS categoryType " +
        "FROM chan_info ci " +
        "LEFT JOIN entity_info ei on ci.org_id = ei.id " +
        "LEFT JOIN bank_org bo on bo.org_no = ci.bank_code " +
        "where ci.chan_type = 0";

    /**
     * Has no WHERE clause, so as written it returns every dealer_info row, and any appended filter
     * must begin with WHERE rather than AND.
     */
    public static final String QUERY_MCH_FOR_CHAN = "SELECT name, merchant_no as merchantNo, "
        + "short_name as shortName, exam_state as examState FROM dealer_info";

    /**
     * Although dealer_info is LEFT JOINed, the WHERE tests di columns, so only center-merchant
     * rows whose merchant_id matches a dealer_info row with exam_state 1 and mch_role other than 2
     * come back. A row with no match, or with a null mch_role, fails the test. The selected
     * columns keep their snake_case names because no aliases are given.
     */
    public static final String QUERY_DEFR_CENTER_MCH = "SELECT dcm.id, dcm.merchant_id, dcm.trans_id, dcm.pt_center_id, dcm.used ,"
        + " dcm.settle_rate, dcm.limit_single, dcm.limit_day, dcm.create_time, dcm.update_time ,"
        + " dcm.update_version, dcm.limit_single_min, dcm.trans_type, dcm.bank_branch_name, dcm.bank_card_no ,"
        + " dcm.bank_card_holder, dcm.bank_name, dcm.third_mch_id, dcm.third_appid, dcm.settle_act_type ,"
        + " dcm.seller_account, dcm.alipay_prikey, dcm.alipay_pukey, dcm.alipay_partner, dcm.alipay_partkey ,"
        + " dcm.ally, dcm.pcm_partkey, dcm.refunds_id, dcm.refunds_pwd, dcm.cost_rate ,"
        + " dcm.settle_cycle, dcm.basic_rate, dcm.agency_code, dcm.app_key, dcm.pcm_account_id ,"
        + " dcm.sub_ally, dcm.descript, dcm.fee_rule_type, dcm.merchant_code, dcm.combind_id ,"
        + " dcm.apply_state, dcm.provider_no, dcm.mch_share_rule, dcm.settle_rete_impl FROM defr_center_mch dcm "
        + "LEFT JOIN dealer_info di ON dcm.merchant_id = di.id "
        + "WHERE di.exam_state = 1 AND di.mch_role <> 2";

    /**
     * Ends with "where 1=1" so that extra conditions can be concatenated, each starting with AND,
     * without first checking whether a WHERE is present.
     */
    public static final String QUERY_TRANS_API = "select id, trans_type, trans_id, api_type, created_time, updated_time, bank_no, update_version"
        + " from trans_api where 1=1";

    /**
     * Returns only chan_info rows with is_remove = 0. Because a WHERE already exists, appended
     * filters start with AND.
     */
    public static final String QUERY_AGENT_PROVIDER_SQL = "select a.id id, a.chan_code chanCode, a.chan_type chanType, a.agentno agentno, "
            + "a.name name, a.bank_code bankCode, a.org_id orgId from chan_info a LEFT JOIN entity_info b on a.org_id = b.id where a.is_remove = 0";

    /**
     * The statement ends in "where 1=1 " with a trailing space, so an appended fragment such as
     * "and d.merchant_no = ?" joins without extra spacing.
     */
    public static final String QUERY_MCH_SQL = "SELECT d.id,d.merchant_no,d.name ,d.short_name ,d.category_type ,d.area_code ,d.active_state ," +
            "d.chan_no ,d.thrid_mchno ,d.thrid_appid ,d.signkey ,d.expire_time ,d.created_at ,d.created_time ,d.is_remove ," +
            "d.issync ,d.group_no ,d.currency ,d.org_id ,d.agentno ,d.exam_state ,d.exam_time ,d.exam_illu ,d.active_time ," +
            "d.active_illu ,d.creator ,d.bank_no ,d.pri_agentid ,d.agent_group ,d.mch_role ,d.plat_version ,d.p_cld_key ," +
            "d.org_no ,d.parent_mch_name ,d.goods_name ,d.is_submit ,d.asc_channel ,d.province ,d.city ,d.county ,d.address ," +
            "d.province_name ,d.city_name ,d.county_name ,d.province_code ,d.city_code ,d.county_code ,d.apply_mchid ,d.modify_by ," +
            "d.modify_at ,d.remark ,d.customer_phone ,d.mch_level ,d.alipay_mch_no ,d.alipay_mch_live ,d.chan_pro_no ," +
            "d.outer_mch_no ,d.outer_batch_id ,d.send_email ,d.settle_style ,d.trade_auth  FROM  dealer_info d where 1=1 ";

    /**
     * Removes every custom_tradetype_temp row of one combination, bound through the named
     * parameter combId.
     */
    public static final String PRODUCT_TRADETYPE_DEL_SQL = "DELETE FROM custom_tradetype_temp WHERE comb_id=:combId";

    /**
     * Clears every temporary bank account row of an organisation.
     */
    public static final String SERVICE_PROVIDER_BANK_ACT_TEMP_DEL_SQL = "DELETE FROM bank_act_temp WHERE org_id=:orgId";

    /**
     * Works the same way as the temporary-table delete above, but on the permanent bank_act table
     * keyed by the same orgId.
     */
    public static final String SERVICE_PROVIDER_BANK_ACT_DEL_SQL = "DELETE FROM bank_act WHERE org_id=:orgId";

    public static final String PRO_APPLYBANK_LINK_DEL_SQL = "DELETE FROM pro_applybank_link WHERE pro_no = :proNo";

    /**
     * Deletes all center-merchant rows of one merchant, unlike the single-row delete by primary
     * key below.
     */
    public static final String CHAN_PRO_CENTER_MCH_DEL_BATCH_SQL = "DELETE FROM defr_center_mch WHERE merchant_id = :merchantId";

    public static final String CHAN_PRO_CENTER_MCH_DEL_SQL = "DELETE FROM defr_center_mch WHERE id = :id";

    /* 子商户入网失败 更新dealer_code_mch_uptask表 */
    public static final String UPDATE_DEALER_CODE_MCH_UPTASK_FAIL_SQL = "UPDATE dealer_code_mch_uptask SET " +
                                                                    "apply_count = :applyCount, " +
                                                                    "apply_state = :applyState, " +
                                                                    "apply_err_message = :applyErrMessage, " +
                                                                    "update_date = :updateDate " +
                                                                    "WHERE bank_no = :bankNo and merchant_no = :merchantNo";

    /* 子商户入网成功 更新dealer_code_mch_uptask表 */
    public static final String UPDATE_DEALER_CODE_MCH_UPTASK_SUCCESS_SQL = "UPDATE dealer_code_mch_uptask SET " +
                                                                    "bank_merchant_no = :bankMerchantNo, " +
                                                                    "apply_count = :applyCount, " +
                                                                    "apply_state = :applyState, " +
                                                                    "update_date = :updateDate " +
                                                                    "WHERE bank_no = :bankNo and merchant_no = :merchantNo";

    /* 子商户批量审核 */
    public static final String SUBMCH_BATCH_EXAM = "UPDATE dealer_code_sub_mch SET " +
                                                                        "exam_state = :examState, " +
                                                                        "exam_time = :examTime, " +
                                                                        "exam_illu = :examIllu, " +
                                                                        "operation_emp = :operationEmp " +
                                                                        "WHERE id in (:ids)";

    /**
     * With only "WHERE 1=1", running this unchanged sets pay_state on every row of
     * dealer_sub_mch_pool. Conditions appended with AND narrow the update.
     */
    public static final String BATCH_UPDATE_DEALER_SUB_MCH_POOL_PAY_STATE_SQL = "UPDATE dealer_sub_mch_pool SET pay_state = :changePayState WHERE 1=1 ";

    /**
     * The LEFT JOIN keeps pool rows that have no matching dealer_code_sub_mch row; their name,
     * address and contact columns then come back as null.
     */
    public static final String EXPORT_DEALER_SUB_MCH_POOL_SQL = "SELECT dsmp.mch_no merchantNo, " +
        "dcsm.name merchantName, " +
        "dcsm.short_name merchantShortname, " +
        "dcsm.address merchantAddress, " +
        "dcsm.customer_phone servicePhone, " +
        "dcsm.linkman contact, " +
        "dcsm.phone contactPhone, " +
        "dcsm.email contact_email, " +
        "dsmp.chan_partner channelId, " +
        "dcsm.category_type business, " +
        "dcsm.remark merchantRemark, " +
        "dsmp.partner mchId, " +
        "dsmp.sub_partner subMchId " +
        "from dealer_sub_mch_pool dsmp " +
        "left join dealer_code_sub_mch dcsm  on (dsmp.mch_no = dcsm.merchant_no) where 1=1";

    /**
     * Sets pay_state to the fixed value 1 for each uptask row whose id is in the collection bound
     * to ids.
     */
    public static final String UPDATE_DEALER_CODE_MCH_UPTASK_PAY_STATE = "UPDATE dealer_code_mch_uptask SET " +
        "pay_state = 1 " +
        "WHERE id in (:ids)";
    
    /**
     * Matching on the old role_id means only a row that currently holds roleId for that sub-user
     * and app is switched to roleIdNew. If none matches, the statement updates zero rows.
     */
    public static final String UPDATE_SYSTEM_USER_ROLE_REF="update system_user_role_ref set role_id = :roleIdNew where sub_user_id = :subUserId and app_id = :appId and role_id = :roleId";
    
    /**
     * Removes all rate rows for one channel number.
     */
    public static final String CHAN_RATE_INFO_DEL_BATCH_SQL = "DELETE FROM chan_rate_info WHERE chan_no = :chanNo";

}
