-- CREATE TABLEs of the entities, made by Ebean (ebean.ddl.generate=true writes db-create-all.sql); regenerate when an entity changes.
create table alipay_security_risk (
  id                            integer auto_increment not null,
  smid                          varchar(255),
  merchant_no                   varchar(255),
  merchant_name                 varchar(255),
  chan_no                       varchar(255),
  bank_no                       varchar(255),
  risktype                      varchar(255),
  process_code                  varchar(255),
  syn_state                     integer,
  create_time                   datetime(6),
  constraint pk_alipay_security_risk primary key (id)
);

create table bank_act (
  acnt_id                       integer auto_increment not null,
  org_id                        integer,
  type                          varchar(255),
  name                          varchar(255),
  acnt_iden                     varchar(255),
  bank_code                     varchar(255),
  bank_name                     varchar(255),
  bank_cardno                   varchar(255),
  subbranch_name                varchar(255),
  subbanrch_code                varchar(255),
  card_type                     integer,
  trans_id                      varchar(255),
  settle_type                   varchar(255),
  status                        integer,
  status_change_time            datetime(6),
  update_version                bigint not null,
  constraint pk_bank_act primary key (acnt_id)
);

create table bank_act_temp (
  acnt_id                       integer auto_increment not null,
  org_id                        integer,
  type                          varchar(255),
  name                          varchar(255),
  acnt_iden                     varchar(255),
  bank_code                     varchar(255),
  bank_name                     varchar(255),
  bank_cardno                   varchar(255),
  subbranch_name                varchar(255),
  subbanrch_code                varchar(255),
  card_type                     integer,
  trans_id                      varchar(255),
  settle_type                   varchar(255),
  status                        integer,
  status_change_time            datetime(6),
  bank_act_id                   integer,
  update_version                bigint not null,
  constraint pk_bank_act_temp primary key (acnt_id)
);

create table bank_cardbin (
  id                            integer auto_increment not null,
  card_bin                      varchar(255),
  card_leg                      integer,
  org_bankno                    varchar(255),
  small_name                    varchar(255),
  full_name                     varchar(255),
  bank_linkno                   varchar(255),
  constraint pk_bank_cardbin primary key (id)
);

create table bank_info (
  id                            integer auto_increment not null,
  name                          varchar(255),
  bank_en_code                  varchar(255),
  bank_digital_code             varchar(255),
  create_time                   datetime(6),
  constraint pk_bank_info primary key (id)
);

create table bank_linkno (
  id                            integer auto_increment not null,
  link_no                       varchar(255),
  sub_bank_name                 varchar(255),
  constraint pk_bank_linkno primary key (id)
);

create table bank_org (
  id                            integer auto_increment not null,
  org_id                        integer,
  org_no                        varchar(255),
  name                          varchar(255),
  pre_en_name                   varchar(255),
  bank_short_name               varchar(255),
  agent_no                      varchar(255),
  status                        integer,
  is_remove                     integer,
  settle_cycle                  integer,
  tech_rate                     double,
  tech_account                  integer,
  account_id                    integer,
  rule_type                     integer,
  cash_sync_srv                 varchar(255),
  exp_cls                       varchar(255),
  exp_out_cls                   varchar(255),
  exp_pub_cls                   varchar(255),
  exp_pri_cls                   varchar(255),
  alipay_mch_sync               integer,
  qq_mch_sync                   integer,
  wechat_mch_sync               integer,
  creator                       varchar(255),
  created_time                  datetime(6),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  constraint pk_bank_org primary key (id)
);

create table cash_account (
  id                            integer auto_increment not null,
  account_no                    varchar(255),
  organ_no                      varchar(255),
  account_id                    integer,
  cashpool_no                   varchar(255),
  current_amount                decimal(18,2),
  constraint pk_cash_account primary key (id)
);

create table cash_pool (
  id                            integer auto_increment not null,
  pool_no                       varchar(255),
  api_code                      varchar(255),
  balance                       decimal(18,2),
  current_amount                decimal(18,2),
  total_amount                  decimal(18,2),
  constraint pk_cash_pool primary key (id)
);

create table cash_pool_change (
  id                            integer auto_increment not null,
  pool_no                       varchar(255),
  pool_balance                  decimal(18,2),
  chan_balance                  decimal(18,2),
  increase                      decimal(18,2),
  created_at                    datetime(6),
  constraint pk_cash_pool_change primary key (id)
);

create table cash_record (
  id                            bigint auto_increment not null,
  mch_no                        varchar(255),
  account_no                    varchar(255),
  trans_no                      varchar(255),
  total_amount                  decimal(18,2),
  total_fee                     decimal(18,2),
  procs_fee                     decimal(18,2),
  incash                        integer,
  body                          varchar(255),
  operno                        varchar(255),
  created_at                    datetime(6),
  constraint pk_cash_record primary key (id)
);

create table cash_trans (
  id                            bigint auto_increment not null,
  mch_no                        varchar(255),
  mch_name                      varchar(255),
  out_trade_no                  varchar(255),
  trans_no                      varchar(255),
  pay_name                      varchar(255),
  pay_card_no                   varchar(255),
  trade_state                   integer,
  total_fee                     bigint,
  procs_fee                     integer,
  total_amount                  bigint,
  trade_time                    datetime(6),
  constraint pk_cash_trans primary key (id)
);

create table chan_info (
  id                            integer auto_increment not null,
  chan_code                     varchar(255),
  name                          varchar(255),
  short_name                    varchar(255),
  chan_type                     varchar(255),
  org_id                        integer,
  bank_code                     varchar(255),
  agentno                       varchar(255),
  treelevel                     integer,
  parent_chan_code              varchar(255),
  parent_settle_chan_code       varchar(255),
  agent_group                   varchar(255),
  salesman_no                   varchar(255),
  exam_state                    integer,
  exam_time                     datetime(6),
  exam_illu                     varchar(255),
  exam_style                    integer,
  active_state                  integer,
  state_illu                    varchar(255),
  register_time                 datetime(6),
  is_remove                     integer,
  is_default                    integer,
  creator                       varchar(255),
  operation_emp                 varchar(255),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  send_email                    integer,
  settle_style                  integer,
  share_rule                    integer,
  signkey                       varchar(255),
  total_fee_limit               bigint,
  use_polling                   integer,
  constraint pk_chan_info primary key (id)
);

create table chan_pro_no_pool (
  id                            integer auto_increment not null,
  chan_no                       varchar(255),
  trans_id                      varchar(255),
  center_id                     integer,
  provider_no                   varchar(255),
  constraint pk_chan_pro_no_pool primary key (id)
);

create table chan_pro_wx_config (
  id                            integer auto_increment not null,
  chan_code                     varchar(255),
  sub_appid                     varchar(255),
  jsapi_path                    longtext,
  subscribe_appid               varchar(255),
  constraint pk_chan_pro_wx_config primary key (id)
);

create table chan_rate_info (
  id                            integer auto_increment not null,
  org_id                        integer,
  chan_no                       varchar(255),
  bank_no                       varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  category_type                 integer,
  center_id                     integer,
  center_name                   varchar(255),
  other_center_id               integer,
  other_center_bank             varchar(255),
  provider_no                   varchar(255),
  ally                          varchar(255),
  pcm_part_key                  varchar(255),
  pcm_account_id                integer,
  combind_id                    integer,
  chan_rate                     decimal(20,6),
  fix_float_rate                integer,
  chan_share_rule               integer,
  settle_cycle                  integer,
  limit_day                     integer,
  limit_single_min              integer,
  limit_single_max              integer,
  currency                      varchar(255),
  state                         integer,
  descript                      varchar(255),
  constraint pk_chan_rate_info primary key (id)
);

create table chan_salesman (
  id                            integer auto_increment not null,
  salesman_id                   varchar(255),
  real_name                     varchar(255),
  mobile                        varchar(255),
  channel_id                    varchar(255),
  bank_no                       varchar(255),
  status                        integer,
  status_remark                 varchar(255),
  examine_status                integer,
  create_time                   datetime(6),
  constraint pk_chan_salesman primary key (id)
);

create table counter_tool (
  name                          varchar(255) not null,
  value                         integer,
  constraint pk_counter_tool primary key (name)
);

create table custom_combind (
  id                            integer auto_increment not null,
  comb_no                       varchar(255),
  comb_name                     varchar(255),
  bank_no                       varchar(255),
  apply_type                    varchar(255),
  product_type                  integer,
  product_state                 integer,
  default_used                  integer,
  create_time                   datetime(6),
  update_time                   datetime(6),
  constraint pk_custom_combind primary key (id)
);

create table custom_combind_temp (
  id                            integer auto_increment not null,
  comb_no                       varchar(255),
  comb_name                     varchar(255),
  bank_no                       varchar(255),
  apply_type                    varchar(255),
  product_type                  integer,
  user_no                       varchar(255),
  user_name                     varchar(255),
  user_type                     integer,
  state                         integer,
  create_time                   datetime(6),
  constraint pk_custom_combind_temp primary key (id)
);

create table custom_tradetype (
  id                            integer auto_increment not null,
  combind_id                    integer,
  sell_type                     integer,
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  category_type                 integer,
  used                          integer,
  settle_rate                   decimal(20,6),
  settle_cycle                  integer,
  share_rule                    integer,
  fix_float_rate                integer,
  limit_day                     integer,
  limit_single                  integer,
  limit_single_min              integer,
  create_time                   datetime(6),
  constraint pk_custom_tradetype primary key (id)
);

create table custom_tradetype_temp (
  id                            integer auto_increment not null,
  comb_id                       integer,
  merchant_code                 varchar(255),
  sell_type                     integer,
  agency_code                   varchar(255),
  pt_center_id                  integer,
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  category_type                 integer,
  used                          integer,
  fee_rule_type                 integer,
  settle_rate                   decimal(20,6),
  settle_cycle                  integer,
  share_rule                    integer,
  fix_float_rate                integer,
  limit_day                     integer,
  limit_single                  integer,
  limit_single_min              integer,
  pcm_account_id                integer,
  constraint pk_custom_tradetype_temp primary key (id)
);

create table dealer_bank_sub_mch (
  id                            integer auto_increment not null,
  merchant_no                   varchar(255),
  bank_no                       varchar(255),
  category_type                 varchar(255),
  constraint pk_dealer_bank_sub_mch primary key (id)
);

create table dealer_cashier (
  id                            integer auto_increment not null,
  merchant_no                   varchar(255),
  parent_mch_no                 varchar(255),
  user_name                     varchar(255),
  user_pwd                      varchar(255),
  real_name                     varchar(255),
  phone                         varchar(255),
  cash_num                      integer,
  cash_code                     varchar(255),
  active_state                  integer,
  create_time                   datetime(6),
  constraint pk_dealer_cashier primary key (id)
);

create table dealer_category (
  id                            integer auto_increment not null,
  category_no                   varchar(255),
  name                          varchar(255),
  parent                        varchar(255),
  alipay_typeno                 varchar(255),
  constraint pk_dealer_category primary key (id)
);

create table dealer_category_jd (
  id                            integer auto_increment not null,
  type_no                       varchar(255),
  type_name                     varchar(255),
  parent                        varchar(255),
  category_no                   varchar(255),
  constraint pk_dealer_category_jd primary key (id)
);

create table dealer_category_qq (
  id                            integer auto_increment not null,
  type_no                       varchar(255),
  type_name                     varchar(255),
  parent                        varchar(255),
  category_no                   varchar(255),
  constraint pk_dealer_category_qq primary key (id)
);

create table dealer_code_mch_uptask (
  id                            integer auto_increment not null,
  merchant_no                   varchar(255),
  chan_no                       varchar(255),
  bank_no                       varchar(255),
  center_id                     integer,
  bank_merchant_no              varchar(255),
  apply_count                   integer,
  apply_err_message             varchar(255),
  apply_state                   integer,
  pay_state                     integer,
  update_date                   datetime(6),
  constraint pk_dealer_code_mch_uptask primary key (id)
);

create table dealer_code_sub_mch (
  id                            integer auto_increment not null,
  merchant_no                   varchar(255),
  name                          varchar(255),
  short_name                    varchar(255),
  address                       varchar(255),
  customer_phone                varchar(255),
  linkman                       varchar(255),
  phone                         varchar(255),
  email                         varchar(255),
  category_type                 varchar(255),
  remark                        varchar(255),
  chan_no                       varchar(255),
  bank_no                       varchar(255),
  outer_batch_id                varchar(255),
  signkey                       varchar(255),
  apply_mchid                   longtext,
  exam_state                    integer,
  exam_illu                     varchar(255),
  exam_time                     datetime(6),
  operation_emp                 varchar(255),
  constraint pk_dealer_code_sub_mch primary key (id)
);

create table dealer_exam_log (
  id                            integer auto_increment not null,
  merchant_id                   integer,
  custom_combind_id             integer,
  examine_user                  varchar(255),
  examine_time                  datetime(6),
  examine_status                varchar(255),
  examine_remark                varchar(255),
  constraint pk_dealer_exam_log primary key (id)
);

create table dealer_info (
  id                            integer auto_increment not null,
  merchant_no                   varchar(255),
  name                          varchar(255),
  short_name                    varchar(255),
  category_type                 varchar(255),
  area_code                     varchar(255),
  active_state                  integer,
  active_illu                   varchar(255),
  active_time                   datetime(6),
  chan_no                       varchar(255),
  chan_pro_no                   varchar(255),
  thrid_mchno                   varchar(255),
  thrid_appid                   varchar(255),
  signkey                       varchar(255),
  expire_time                   datetime(6),
  created_at                    varchar(255),
  created_time                  datetime(6),
  is_remove                     integer,
  issync                        integer,
  group_no                      varchar(255),
  currency                      varchar(255),
  org_id                        integer,
  org_no                        varchar(255),
  agentno                       varchar(255),
  agent_group                   varchar(255),
  pri_agentid                   varchar(255),
  exam_state                    integer,
  exam_time                     datetime(6),
  exam_illu                     varchar(255),
  operation_emp                 varchar(255),
  creator                       varchar(255),
  bank_no                       varchar(255),
  mch_role                      integer,
  plat_version                  varchar(255),
  p_cld_key                     varchar(255),
  parent_mch_name               varchar(255),
  goods_name                    varchar(255),
  is_submit                     integer,
  asc_channel                   varchar(255),
  province                      varchar(255),
  city                          varchar(255),
  county                        varchar(255),
  address                       varchar(255),
  province_name                 varchar(255),
  city_name                     varchar(255),
  county_name                   varchar(255),
  province_code                 varchar(255),
  city_code                     varchar(255),
  county_code                   varchar(255),
  apply_mchid                   varchar(255),
  modify_by                     varchar(255),
  modify_at                     datetime(6),
  remark                        varchar(255),
  customer_phone                varchar(255),
  mch_level                     integer,
  alipay_mch_no                 varchar(255),
  alipay_mch_live               varchar(255),
  outer_mch_no                  varchar(255),
  outer_batch_id                varchar(255),
  send_email                    integer,
  settle_style                  integer,
  trade_auth                    integer,
  total_fee_limit               bigint,
  constraint pk_dealer_info primary key (id)
);

create table dealer_refund_auth (
  auth_id                       varchar(255) not null,
  merchant_no                   varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  refund_auth                   varchar(255),
  exam_type                     varchar(255),
  is_enabled                    integer,
  creator                       varchar(255),
  add_time                      datetime(6),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  constraint pk_dealer_refund_auth primary key (auth_id)
);

create table dealer_refund_limit (
  id                            varchar(255) not null,
  merchant_no                   varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  use_state                     integer,
  refund_day_range              integer,
  day_refund_count              integer,
  single_refund_fee             integer,
  day_refund_fee                integer,
  creator                       varchar(255),
  created_time                  datetime(6),
  modify_time                   datetime(6),
  constraint pk_dealer_refund_limit primary key (id)
);

create table dealer_report_log (
  id                            integer auto_increment not null,
  mch_no                        varchar(255),
  chan_provider_no              varchar(255),
  report_channel                varchar(255),
  mch_iden_code                 varchar(255),
  created_time                  datetime(6),
  constraint pk_dealer_report_log primary key (id)
);

create table dealer_sub_mch_pool (
  id                            integer auto_increment not null,
  mch_no                        varchar(255),
  chan_no                       varchar(255),
  bank_mchno                    varchar(255),
  partner                       varchar(255),
  sub_partner                   varchar(255),
  chan_partner                  varchar(255),
  trade_type                    varchar(255),
  pay_state                     integer,
  use_state                     integer,
  success                       integer,
  totalcount                    integer,
  su_rate                       integer,
  amount                        bigint,
  store_count                   integer,
  store_msg                     varchar(255),
  create_at                     datetime(6),
  update_at                     datetime(6),
  constraint pk_dealer_sub_mch_pool primary key (id)
);

create table dealer_trade_book (
  id                            bigint auto_increment not null,
  book_time                     datetime(6),
  created_at                    datetime(6),
  mch_no                        varchar(255),
  mch_id                        integer,
  mch_name                      varchar(255),
  trade_type                    varchar(255),
  trade_name                    varchar(255),
  bankno                        varchar(255),
  agentno                       varchar(255),
  submit_count                  integer,
  total_count                   integer,
  total_fee                     bigint,
  constraint pk_dealer_trade_book primary key (id)
);

create table defr_center (
  id                            integer auto_increment not null,
  name                          varchar(255),
  bank_no                       varchar(255),
  settle_party                  integer,
  trade_type                    integer,
  fee_rule_type                 integer,
  settle_rate                   decimal(20,6),
  other_center_id               integer,
  other_center_bank             varchar(255),
  is_deleted                    integer,
  create_time                   datetime(6),
  update_time                   datetime(6),
  constraint pk_defr_center primary key (id)
);

create table defr_center_mch (
  id                            integer auto_increment not null,
  merchant_id                   integer,
  trans_id                      varchar(255),
  pt_center_id                  integer,
  used                          integer,
  settle_rate                   decimal(20,6),
  limit_single                  integer,
  limit_day                     integer,
  create_time                   datetime(6),
  update_time                   datetime(6),
  limit_single_min              integer,
  trans_type                    varchar(255),
  bank_branch_name              varchar(255),
  bank_card_no                  varchar(255),
  bank_card_holder              varchar(255),
  bank_name                     varchar(255),
  third_mch_id                  varchar(255),
  third_appid                   varchar(255),
  settle_act_type               integer,
  seller_account                varchar(255),
  alipay_prikey                 longtext,
  alipay_pukey                  longtext,
  alipay_partner                varchar(255),
  alipay_partkey                varchar(255),
  ally                          varchar(255),
  pcm_partkey                   varchar(255),
  refunds_id                    varchar(255),
  refunds_pwd                   varchar(255),
  cost_rate                     decimal(20,6),
  settle_cycle                  integer,
  basic_rate                    decimal(20,6),
  agency_code                   varchar(255),
  app_key                       varchar(255),
  pcm_account_id                integer,
  sub_ally                      varchar(255),
  descript                      varchar(255),
  fee_rule_type                 integer,
  merchant_code                 varchar(255),
  combind_id                    integer,
  apply_state                   integer,
  provider_no                   varchar(255),
  mch_share_rule                integer,
  settle_rete_impl              decimal(20,6),
  source_center_id              integer,
  update_version                bigint not null,
  constraint pk_defr_center_mch primary key (id)
);

create table entity_info (
  id                            integer auto_increment not null,
  org_no                        varchar(255),
  org_name                      varchar(255),
  org_type                      varchar(255),
  app_code                      varchar(255),
  category_type                 varchar(255),
  addr_code                     varchar(255),
  is_remove                     integer,
  linkman                       varchar(255),
  phone                         varchar(255),
  email                         varchar(255),
  org_website                   varchar(255),
  address                       varchar(255),
  com_address                   varchar(255),
  province                      varchar(255),
  province_name                 varchar(255),
  city                          varchar(255),
  city_name                     varchar(255),
  county                        varchar(255),
  county_name                   varchar(255),
  remark                        varchar(255),
  operator                      varchar(255),
  operator_idno                 varchar(255),
  bus_expir                     varchar(255),
  linence_img                   varchar(255),
  indentity_img                 varchar(255),
  indentity_back_img            varchar(255),
  bank_card_img                 varchar(255),
  org_account_img               varchar(255),
  pepole_indentity_img          varchar(255),
  protocol_photo                varchar(255),
  other_doc                     varchar(255),
  requisition                   varchar(255),
  taxreg_cert                   varchar(255),
  mch_promise                   varchar(255),
  door_accord                   varchar(255),
  authorize_cert                varchar(255),
  stock_mer_splemt              varchar(255),
  update_version                bigint not null,
  constraint pk_entity_info primary key (id)
);

create table gateway_cert (
  id                            varchar(255) not null,
  cert_type                     integer,
  cert_name                     varchar(255),
  thrid_merchant_no             varchar(255),
  cert_content                  longtext,
  cert_pwd                      varchar(255),
  refund_user_id                varchar(255),
  refund_user_pwd               varchar(255),
  cert_set                      integer,
  created_time                  datetime(6),
  updated_time                  datetime(6),
  constraint pk_gateway_cert primary key (id)
);

create table global_refund_limit (
  limit_no                      varchar(255) not null,
  center_id                     integer,
  limit_day_range               integer,
  day_refund_count              integer,
  single_refund_fee             integer,
  day_refund_fee                integer,
  state                         integer,
  update_remark                 varchar(255),
  trade_type                    varchar(255),
  creator                       varchar(255),
  created_time                  datetime(6),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  constraint pk_global_refund_limit primary key (limit_no)
);

create table interface_config (
  code                          varchar(255) not null,
  name                          varchar(255),
  agency_code                   varchar(255),
  ally                          varchar(255),
  create_time                   datetime(6),
  update_time                   datetime(6),
  constraint pk_interface_config primary key (code)
);

create table ip_tables (
  id                            integer auto_increment not null,
  policy_no                     varchar(255),
  policy_name                   varchar(255),
  ips                           longtext,
  update_at                     datetime(6),
  constraint pk_ip_tables primary key (id)
);

create table order_info (
  id                            bigint auto_increment not null,
  order_no                      varchar(255),
  out_trade_no                  varchar(255),
  outns_no_hash                 integer,
  transaction_id                varchar(255),
  trans_id_hash                 integer,
  merchant_no                   bigint,
  merchant_id                   integer,
  merchant_name                 varchar(255),
  groupno                       bigint,
  bank_no                       integer,
  bank_type_no                  varchar(255),
  chan_no                       varchar(255),
  agentno                       varchar(255),
  agent_group                   varchar(255),
  center_id                     integer,
  companion                     varchar(255),
  mchtrans_id                   integer,
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  reqtype                       integer,
  trade_state                   integer,
  trade_time                    datetime(6),
  total_fee                     integer,
  trade_money                   integer,
  fee_type                      varchar(255),
  currency                      varchar(255),
  discount_info                 varchar(255),
  termno                        varchar(255),
  termtype                      varchar(255),
  operno                        varchar(255),
  deparno                       varchar(255),
  store_no                      varchar(255),
  device_info                   varchar(255),
  openid                        varchar(255),
  sub_appid                     varchar(255),
  bank_type                     varchar(255),
  body                          varchar(255),
  attach                        varchar(255),
  constraint pk_order_info primary key (id)
);

create table oto_organ_authorizer_ref (
  id                            integer auto_increment not null,
  organ_no                      varchar(255),
  organ_name                    varchar(255),
  mch_no                        varchar(255),
  organ_or_mch                  varchar(255),
  auth_id                       integer,
  auth_name                     varchar(255),
  auth_type_val                 varchar(255),
  plat_id                       integer,
  plat_name                     varchar(255),
  constraint pk_oto_organ_authorizer_ref primary key (id)
);

create table oto_wechat_authorizer (
  id                            integer auto_increment not null,
  name                          varchar(255),
  nick_name                     varchar(255),
  appid                         varchar(255),
  user_name                     varchar(255),
  follow_code                   longtext,
  constraint pk_oto_wechat_authorizer primary key (id)
);

create table oto_wechat_third_plat (
  id                            integer auto_increment not null,
  organ_no                      varchar(255),
  organ_name                    varchar(255),
  name                          varchar(255),
  type                          varchar(255),
  token                         varchar(255),
  appid                         varchar(255),
  appsecret                     varchar(255),
  host                          varchar(255),
  auth_host                     varchar(255),
  created_at                    datetime(6),
  constraint pk_oto_wechat_third_plat primary key (id)
);

create table payment_channel (
  id                            integer auto_increment not null,
  route_channel_name            varchar(255),
  route_channel_code            varchar(255),
  state                         integer,
  constraint pk_payment_channel primary key (id)
);

create table plat_domain (
  id                            integer auto_increment not null,
  name                          varchar(255),
  hosts                         varchar(255),
  bank_no                       varchar(255),
  app_id                        varchar(255),
  descript                      varchar(255),
  is_enabled                    tinyint(1) default 0,
  creator                       varchar(255),
  created_time                  datetime(6),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  update_version                bigint not null,
  constraint pk_plat_domain primary key (id)
);

create table plat_domain_cfg (
  id                            integer auto_increment not null,
  domain_id                     integer,
  conf_code                     varchar(255),
  conf_name                     varchar(255),
  conf_descript                 varchar(255),
  conf_type                     varchar(255),
  conf_property                 varchar(255),
  conf_content                  longtext,
  constraint pk_plat_domain_cfg primary key (id)
);

create table plat_version (
  id                            integer auto_increment not null,
  platform                      varchar(255),
  version                       varchar(255),
  version_name                  varchar(255),
  version_remark                varchar(255),
  path                          varchar(255),
  create_time                   varchar(255),
  constraint pk_plat_version primary key (id)
);

create table pro_applybank_link (
  id                            integer auto_increment not null,
  pro_no                        varchar(255),
  bank_no                       varchar(255),
  bank_name                     varchar(255),
  bank_pro_no                   varchar(255),
  apply_state                   integer,
  apply_time                    datetime(6),
  constraint pk_pro_applybank_link primary key (id)
);

create table refund_info (
  id                            bigint auto_increment not null,
  refund_no                     varchar(255),
  out_refund_no                 varchar(255),
  refundid                      varchar(255),
  order_no                      varchar(255),
  out_trade_no                  varchar(255),
  transaction_id                varchar(255),
  merchant_no                   varchar(255),
  merchant_id                   integer,
  merchant_name                 varchar(255),
  groupno                       varchar(255),
  bank_no                       varchar(255),
  agentno                       varchar(255),
  agent_group                   varchar(255),
  center_id                     integer,
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  currency                      varchar(255),
  total_fee                     integer,
  refund_fee                    integer,
  refund_state                  integer,
  order_state                   integer,
  refund_time                   datetime(6),
  termno                        varchar(255),
  termtype                      varchar(255),
  operno                        varchar(255),
  constraint pk_refund_info primary key (id)
);

create table reverse_info (
  id                            bigint auto_increment not null,
  reverse_state                 integer,
  reverse_time                  datetime(6),
  constraint pk_reverse_info primary key (id)
);

create table scheduler_task (
  id                            varchar(255) not null,
  task_name                     varchar(255),
  group_name                    varchar(255),
  cron_exp                      varchar(255),
  cron_desc                     varchar(255),
  target_class                  varchar(255),
  outside_params                varchar(255),
  use_state                     integer,
  run_state                     integer,
  create_time                   datetime(6),
  last_begin_time               datetime(6),
  last_end_time                 datetime(6),
  constraint pk_scheduler_task primary key (id)
);

create table system_domain (
  id                            integer auto_increment not null,
  appname                       varchar(255),
  app_code                      varchar(255),
  is_enabled                    integer,
  created_time                  datetime(6),
  updated_at                    datetime(6),
  constraint pk_system_domain primary key (id)
);

create table system_func_tree (
  id                            integer auto_increment not null,
  name                          varchar(255),
  module                        varchar(255),
  icon_class                    varchar(255),
  ordered                       integer,
  parent                        integer,
  app_id                        varchar(255),
  sub_appid                     varchar(255),
  is_show                       integer,
  is_active                     integer,
  constraint pk_system_func_tree primary key (id)
);

create table system_global_config (
  id                            integer auto_increment not null,
  key_code                      varchar(255),
  conf_name                     varchar(255),
  module_code                   varchar(255),
  conf_type                     varchar(255),
  value                         longtext,
  is_show                       integer,
  domain_id                     integer,
  add_time                      datetime(6),
  update_version                bigint not null,
  constraint pk_system_global_config primary key (id)
);

create table system_login_log (
  id                            bigint auto_increment not null,
  user_id                       integer,
  user_name                     varchar(255),
  real_name                     varchar(255),
  domain_id                     integer,
  ipaddress                     varchar(255),
  login_time                    datetime(6),
  logout_time                   datetime(6),
  constraint pk_system_login_log primary key (id)
);

create table system_operation_log (
  id                            bigint auto_increment not null,
  user_name                     varchar(255),
  created_time                  datetime(6),
  constraint pk_system_operation_log primary key (id)
);

create table system_permission (
  id                            integer auto_increment not null,
  app_id                        varchar(255),
  tree_id                       integer,
  authgroup                     varchar(255),
  authcode                      varchar(255),
  action_name                   varchar(255),
  action_path                   varchar(255),
  action_hash                   integer,
  order_by                      integer,
  constraint pk_system_permission primary key (id)
);

create table system_prov_city (
  id                            integer auto_increment not null,
  area_code                     varchar(255),
  ad_code                       varchar(255),
  name                          varchar(255),
  constraint pk_system_prov_city primary key (id)
);

create table system_role (
  id                            integer auto_increment not null,
  role_name                     varchar(255),
  description                   varchar(255),
  app_id                        varchar(255),
  sub_appid                     varchar(255),
  org_no                        varchar(255),
  rolecode                      varchar(255),
  parent_ids                    varchar(255),
  created_time                  datetime(6),
  modify_by                     varchar(255),
  modify_time                   datetime(6),
  constraint pk_system_role primary key (id)
);

create table system_role_func_tree (
  id                            integer auto_increment not null,
  role_id                       integer,
  node_id                       integer,
  node_type                     integer,
  app_id                        varchar(255),
  org_no                        varchar(255),
  constraint pk_system_role_func_tree primary key (id)
);

create table system_role_permission (
  id                            integer auto_increment not null,
  role_id                       integer,
  perm_id                       integer,
  app_id                        varchar(255),
  org_no                        varchar(255),
  constraint pk_system_role_permission primary key (id)
);

create table system_rsakey_config (
  id                            integer auto_increment not null,
  org_no                        varchar(255),
  rsa_public_key                longtext,
  create_date                   datetime(6),
  constraint pk_system_rsakey_config primary key (id)
);

create table system_user_info (
  id                            integer auto_increment not null,
  user_name                     varchar(255),
  user_pwd                      varchar(255),
  real_name                     varchar(255),
  phone                         varchar(255),
  app_id                        varchar(255),
  sub_appid                     varchar(255),
  org_no                        varchar(255),
  role_type                     integer,
  is_enabled                    integer,
  is_sys_admin                  integer,
  is_org_admin                  integer,
  is_remove                     integer,
  created_time                  datetime(6),
  modify_time                   datetime(6),
  constraint pk_system_user_info primary key (id)
);

create table system_user_role_ref (
  id                            integer auto_increment not null,
  sub_user_id                   integer,
  role_id                       integer,
  app_id                        varchar(255),
  constraint pk_system_user_role_ref primary key (id)
);

create table third_party_companion (
  id                            integer auto_increment not null,
  companion                     varchar(255),
  companion_name                varchar(255),
  bank_no                       varchar(255),
  pay_account_cardno            varchar(255),
  pay_account_name              varchar(255),
  settle_account_id             integer,
  create_time                   datetime(6),
  constraint pk_third_party_companion primary key (id)
);

create table thrid_party_bill (
  id                            bigint auto_increment not null,
  companion                     varchar(255),
  bank_no                       varchar(255),
  center_id                     integer,
  center_name                   varchar(255),
  bill_type                     integer,
  down_begin                    integer,
  down_end                      integer,
  down_class                    varchar(255),
  parse_class                   varchar(255),
  class_params                  longtext,
  created_time                  datetime(6),
  constraint pk_thrid_party_bill primary key (id)
);

create table thrid_party_bill_record (
  id                            varchar(255) not null,
  companion                     varchar(255),
  record_date                   datetime(6),
  thrid_bill_id                 integer,
  trade_chan                    varchar(255),
  down_state                    integer,
  save_path                     varchar(255),
  parse_path                    varchar(255),
  err_msg                       longtext,
  created_time                  datetime(6),
  updated_time                  datetime(6),
  constraint pk_thrid_party_bill_record primary key (id)
);

create table trade_rule_conf (
  id                            integer auto_increment not null,
  parent_no                     varchar(255),
  rule_state                    integer,
  trade_type                    varchar(255),
  trade_id                      varchar(255),
  update_time                   datetime(6),
  constraint pk_trade_rule_conf primary key (id)
);

create table trade_settle_agency (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  ally                          varchar(255),
  ally_name                     varchar(255),
  spec_no                       varchar(255),
  merchant_name                 varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  act_id                        integer,
  act_type                      varchar(255),
  act_name                      varchar(255),
  act_iden                      varchar(255),
  act_card_type                 integer,
  bank_proxy_code               varchar(255),
  bank_name                     varchar(255),
  bank_card_no                  varchar(255),
  bank_branch_name              varchar(255),
  bank_branch_no                varchar(255),
  eq_total_qua                  integer,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 integer,
  eq_refund_fee                 decimal(18,2),
  total_podg                    decimal(18,2),
  trd_podg                      decimal(18,2),
  cha_podg                      decimal(18,2),
  siv_total_fee                 decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  creator                       varchar(255),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_agency primary key (id)
);

create table trade_settle_ally (
  id                            integer auto_increment not null,
  recon_no                      varchar(255),
  ally                          varchar(255),
  agency_code                   varchar(255),
  recon_day                     datetime(6),
  currency                      varchar(255),
  recon_state                   integer,
  total_qua                     bigint,
  total_fee                     decimal(18,2),
  refund_qua                    bigint,
  refund_fee                    decimal(18,2),
  eq_total_qua                  bigint,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 bigint,
  eq_refund_fee                 decimal(18,2),
  err_total_qua                 bigint,
  err_total_fee                 decimal(18,2),
  err_refund_qua                bigint,
  err_refund_fee                decimal(18,2),
  trd_total_qua                 bigint,
  trd_total_fee                 decimal(18,2),
  trd_refund_qua                bigint,
  trd_refund_fee                decimal(18,2),
  trd_merchant_no               varchar(255),
  trd_settle_rate               decimal(20,6),
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  trd_fav_total_fee             decimal(18,2),
  trd_fav_refund_fee            decimal(18,2),
  poundage2                     decimal(18,2),
  poundage6                     decimal(20,6),
  refund_podg2                  decimal(18,2),
  refund_podg6                  decimal(20,6),
  cash_podg2                    decimal(18,2),
  cash_podg6                    decimal(20,6),
  cash_total_fee                decimal(18,2),
  cash_total_fee2               decimal(20,6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_ally primary key (id)
);

create table trade_settle_batch (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  settle_title                  varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  ally                          varchar(255),
  ally_name                     varchar(255),
  cash_condition                longtext,
  descript                      varchar(255),
  total_qua                     integer,
  total_fee                     decimal(18,2),
  refund_qua                    integer,
  refund_fee                    decimal(18,2),
  poundage                      decimal(18,2),
  trd_podg                      decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  row_qua                       integer,
  creator                       varchar(255),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_batch primary key (id)
);

create table trade_settle_canal (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  recon_day                     datetime(6),
  canal_no                      varchar(255),
  canal_name                    varchar(255),
  tree_level                    integer,
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  ally                          varchar(255),
  agentno                       varchar(255),
  currency                      varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  cash_type                     integer,
  act_id                        integer,
  total_qua                     integer,
  total_fee                     decimal(18,2),
  cash_podg                     decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_canal primary key (id)
);

create table trade_settle_canal_detail (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  recon_day                     datetime(6),
  canal_no                      varchar(255),
  canal_name                    varchar(255),
  tree_level                    integer,
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  ally                          varchar(255),
  agentno                       varchar(255),
  currency                      varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  cash_type                     integer,
  act_id                        integer,
  total_qua                     integer,
  total_fee                     decimal(20,6),
  cash_podg                     decimal(20,6),
  cash_total_fee                decimal(20,6),
  cash_state                    integer,
  trade_time                    datetime(6),
  merchant_no                   varchar(255),
  merchant_name                 varchar(255),
  at_rate                       double,
  parent_rate                   double,
  dif_rate                      double,
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_canal_detail primary key (id)
);

create table trade_settle_cash (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  ally                          varchar(255),
  ally_name                     varchar(255),
  spec_no                       varchar(255),
  merchant_name                 varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  act_id                        integer,
  act_name                      varchar(255),
  act_cardno                    varchar(255),
  act_type                      varchar(255),
  act_iden                      varchar(255),
  card_type                     integer,
  bank_proxy_code               varchar(255),
  bank_name                     varchar(255),
  bank_card_no                  varchar(255),
  bank_branch_name              varchar(255),
  bank_branch_no                varchar(255),
  settle_style                  integer,
  cash_type                     integer,
  eq_total_qua                  integer,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 integer,
  eq_refund_fee                 decimal(18,2),
  poundage                      decimal(18,2),
  refund_podg                   decimal(18,2),
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  cash_podg                     decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  retry_times                   integer default 0,
  sync_status                   integer default 0,
  sync_mode                     tinyint(1) default 0,
  creator                       varchar(255),
  create_time                   datetime(6),
  modifier                      varchar(255),
  modify_time                   datetime(6),
  modify_cause                  varchar(255),
  payer_card_name               varchar(255),
  out_trade_no                  varchar(255),
  final_state                   integer default 0,
  constraint pk_trade_settle_cash primary key (id)
);

create table trade_settle_cash_provider (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  ally                          varchar(255),
  ally_name                     varchar(255),
  spec_no                       varchar(255),
  merchant_name                 varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  act_id                        integer,
  act_name                      varchar(255),
  act_cardno                    varchar(255),
  act_type                      varchar(255),
  act_iden                      varchar(255),
  card_type                     integer,
  bank_proxy_code               varchar(255),
  bank_name                     varchar(255),
  bank_card_no                  varchar(255),
  bank_branch_name              varchar(255),
  bank_branch_no                varchar(255),
  cash_type                     integer,
  eq_total_qua                  integer,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 integer,
  eq_refund_fee                 decimal(18,2),
  poundage                      decimal(18,2),
  refund_podg                   decimal(18,2),
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  cash_podg                     decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  retry_times                   integer,
  sync_status                   integer,
  sync_mode                     tinyint(1) default 0,
  creator                       varchar(255),
  create_time                   datetime(6),
  modifier                      varchar(255),
  modify_time                   datetime(6),
  modify_cause                  varchar(255),
  chan_code                     varchar(255),
  chan_name                     varchar(255),
  constraint pk_trade_settle_cash_provider primary key (id)
);

create table trade_settle_cash_task (
  id                            integer auto_increment not null,
  bank_no                       varchar(255),
  pre_no                        varchar(255),
  settle_date                   varchar(255),
  status                        integer,
  constraint pk_trade_settle_cash_task primary key (id)
);

create table trade_settle_error (
  id                            integer auto_increment not null,
  error_no                      varchar(255),
  recon_no                      varchar(255),
  recon_day                     datetime(6),
  partner                       varchar(255),
  err_level                     integer,
  err_code                      varchar(255),
  err_msg                       varchar(255),
  handle_state                  integer,
  handle_day                    datetime(6),
  handle_desc                   varchar(255),
  center_id                     integer,
  bank_no                       varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  currency                      varchar(255),
  merchant_no                   varchar(255),
  merchant_id                   integer,
  merchant_name                 varchar(255),
  groupno                       varchar(255),
  agentno                       varchar(255),
  order_no                      varchar(255),
  out_trade_no                  varchar(255),
  transaction_id                varchar(255),
  refund_no                     varchar(255),
  refund_id                     varchar(255),
  out_refund_no                 varchar(255),
  trade_state                   integer,
  total_fee                     decimal(18,2),
  refund_fee                    decimal(18,2),
  procs_fee                     decimal(18,2),
  trd_merchant_no               varchar(255),
  trd_submch_no                 varchar(255),
  trd_total_fee                 decimal(18,2),
  trd_refund_fee                decimal(18,2),
  trd_bill_rate                 decimal(20,6),
  trd_podg                      decimal(18,2),
  trd_fav_total_fee             decimal(18,2),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_error primary key (id)
);

create table trade_settle_mch (
  id                            integer auto_increment not null,
  recon_no                      varchar(255),
  ally                          varchar(255),
  agency_code                   varchar(255),
  center_id                     integer,
  trans_id                      varchar(255),
  trans_name                    varchar(255),
  recon_day                     datetime(6),
  cash_day                      datetime(6),
  currency                      varchar(255),
  merchant_no                   varchar(255),
  merchant_id                   integer,
  merchant_name                 varchar(255),
  spec_no                       varchar(255),
  deparno                       varchar(255),
  agentno                       varchar(255),
  agent_specno                  varchar(255),
  provider_no                   varchar(255),
  provider_name                 varchar(255),
  provider_act_id               integer,
  settle_style                  integer,
  settle_cycle                  integer,
  settle_rate                   double,
  fee_rule_type                 integer,
  act_id                        integer,
  recon_state                   integer,
  total_qua                     bigint,
  total_fee                     decimal(18,2),
  refund_qua                    bigint,
  refund_fee                    decimal(18,2),
  eq_total_qua                  bigint,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 bigint,
  eq_refund_fee                 decimal(18,2),
  err_total_qua                 bigint,
  err_total_fee                 decimal(18,2),
  err_refund_qua                bigint,
  err_refund_fee                decimal(18,2),
  trd_total_qua                 bigint,
  trd_total_fee                 decimal(18,2),
  trd_refund_qua                bigint,
  trd_refund_fee                decimal(18,2),
  trd_revoke_qua                bigint,
  trd_merchant_no               varchar(255),
  trd_submch_no                 varchar(255),
  trd_settle_rate               double,
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  trd_fav_total_fee             decimal(18,2),
  trd_fav_refund_fee            decimal(18,2),
  poundage2                     decimal(18,2),
  poundage6                     decimal(20,6),
  refund_podg2                  decimal(18,2),
  refund_podg6                  decimal(20,6),
  cash_podg2                    decimal(18,2),
  cash_podg6                    decimal(20,6),
  cash_total_fee                decimal(18,2),
  cash_total_fee2               decimal(20,6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_mch primary key (id)
);

create table trade_settle_md_cash (
  id                            integer auto_increment not null,
  settle_no                     bigint,
  ally                          varchar(255),
  ally_name                     varchar(255),
  spec_no                       varchar(255),
  merchant_name                 varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  act_id                        integer,
  act_name                      varchar(255),
  act_cardno                    varchar(255),
  act_type                      varchar(255),
  act_iden                      varchar(255),
  card_type                     integer,
  bank_proxy_code               varchar(255),
  bank_name                     varchar(255),
  bank_card_no                  varchar(255),
  bank_branch_name              varchar(255),
  bank_branch_no                varchar(255),
  settle_style                  integer,
  cash_type                     integer,
  eq_total_qua                  integer,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 integer,
  eq_refund_fee                 decimal(18,2),
  poundage                      decimal(18,2),
  refund_podg                   decimal(18,2),
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  cash_podg                     decimal(18,2),
  cash_total_fee                decimal(18,2),
  cash_state                    integer,
  retry_times                   integer,
  sync_status                   integer,
  sync_mode                     tinyint(1) default 0,
  creator                       varchar(255),
  create_time                   datetime(6),
  modifier                      varchar(255),
  modify_time                   datetime(6),
  modify_cause                  varchar(255),
  payer_card_no                 varchar(255),
  payer_card_name               varchar(255),
  out_trade_no                  varchar(255),
  final_state                   integer,
  cash_ids                      longtext,
  constraint pk_trade_settle_md_cash primary key (id)
);

create table trade_settle_refund (
  id                            integer auto_increment not null,
  ally                          varchar(255),
  recon_day                     datetime(6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_refund primary key (id)
);

create table trade_settle_sche (
  id                            bigint auto_increment not null,
  sche_no                       varchar(255),
  recon_day                     date,
  ally                          varchar(255),
  agency_code                   varchar(255),
  trans_type                    varchar(255),
  center_ids                    varchar(255),
  basic_rate                    double,
  fee_rule_type                 integer,
  refund_type                   integer,
  recon_type                    integer,
  recon_path                    varchar(255),
  recon_map_path                varchar(255),
  treat_id                      varchar(255),
  treat_state                   integer,
  total_qua                     integer,
  treat_qua                     integer,
  err_qua                       integer,
  treat_speed                   varchar(255),
  begin_time                    datetime(6),
  end_time                      datetime(6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  update_version                bigint not null,
  constraint pk_trade_settle_sche primary key (id)
);

create table trade_settle_spec (
  id                            integer auto_increment not null,
  recon_no                      varchar(255),
  ally                          varchar(255),
  agency_code                   varchar(255),
  agency_name                   varchar(255),
  center_id                     integer,
  trans_id                      varchar(255),
  trans_name                    varchar(255),
  recon_day                     datetime(6),
  cash_day                      datetime(6),
  currency                      varchar(255),
  merchant_no                   varchar(255),
  merchant_id                   integer,
  merchant_name                 varchar(255),
  spec_no                       varchar(255),
  deparno                       varchar(255),
  agentno                       varchar(255),
  agent_specno                  varchar(255),
  provider_no                   varchar(255),
  provider_name                 varchar(255),
  provider_act_id               integer,
  settle_style                  integer,
  settle_cycle                  integer,
  settle_rate                   double,
  fee_rule_type                 integer,
  act_id                        integer,
  settle_no                     bigint,
  cash_state                    integer,
  recon_state                   integer,
  total_qua                     bigint,
  total_fee                     decimal(18,2),
  refund_qua                    bigint,
  refund_fee                    decimal(18,2),
  eq_total_qua                  bigint,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 bigint,
  eq_refund_fee                 decimal(18,2),
  err_total_qua                 bigint,
  err_total_fee                 decimal(18,2),
  err_refund_qua                bigint,
  err_refund_fee                decimal(18,2),
  trd_total_qua                 bigint,
  trd_total_fee                 decimal(18,2),
  trd_refund_qua                bigint,
  trd_refund_fee                decimal(18,2),
  trd_revoke_qua                bigint,
  trd_merchant_no               varchar(255),
  trd_submch_no                 varchar(255),
  trd_settle_rate               double,
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  trd_fav_total_fee             decimal(18,2),
  trd_fav_refund_fee            decimal(18,2),
  poundage2                     decimal(18,2),
  poundage6                     decimal(20,6),
  refund_podg2                  decimal(18,2),
  refund_podg6                  decimal(20,6),
  cash_podg2                    decimal(18,2),
  cash_podg6                    decimal(20,6),
  cash_total_fee                decimal(18,2),
  cash_total_fee2               decimal(20,6),
  chan_procs_fee                decimal(20,6),
  base_chan_rate                decimal(20,6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_spec primary key (id)
);

create table trade_settle_sums (
  id                            integer auto_increment not null,
  recon_no                      varchar(255),
  ally                          varchar(255),
  agency_code                   varchar(255),
  center_id                     integer,
  trans_id                      varchar(255),
  trans_name                    varchar(255),
  recon_day                     datetime(6),
  currency                      varchar(255),
  recon_state                   integer,
  total_qua                     bigint,
  total_fee                     decimal(18,2),
  refund_qua                    bigint,
  refund_fee                    decimal(18,2),
  eq_total_qua                  bigint,
  eq_total_fee                  decimal(18,2),
  eq_refund_qua                 bigint,
  eq_refund_fee                 decimal(18,2),
  err_total_qua                 bigint,
  err_total_fee                 decimal(18,2),
  err_refund_qua                bigint,
  err_refund_fee                decimal(18,2),
  trd_total_qua                 bigint,
  trd_total_fee                 decimal(18,2),
  trd_refund_qua                bigint,
  trd_refund_fee                decimal(18,2),
  trd_merchant_no               varchar(255),
  trd_settle_rate               decimal(20,6),
  trd_podg                      decimal(18,2),
  trd_refund_podg               decimal(18,2),
  trd_fav_total_fee             decimal(18,2),
  trd_fav_refund_fee            decimal(18,2),
  poundage2                     decimal(18,2),
  poundage6                     decimal(20,6),
  refund_podg2                  decimal(18,2),
  refund_podg6                  decimal(20,6),
  cash_podg2                    decimal(18,2),
  cash_podg6                    decimal(20,6),
  cash_total_fee                decimal(18,2),
  cash_total_fee2               decimal(20,6),
  create_time                   datetime(6),
  modify_time                   datetime(6),
  constraint pk_trade_settle_sums primary key (id)
);

create table trans_api (
  id                            bigint auto_increment not null,
  bank_no                       varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  api_type                      integer,
  created_time                  datetime(6),
  updated_time                  datetime(6),
  update_version                bigint not null,
  constraint pk_trans_api primary key (id)
);

create table trans_type (
  center_id                     integer auto_increment not null,
  bank_no                       varchar(255),
  trans_id                      varchar(255),
  trans_type                    varchar(255),
  companion                     varchar(255),
  trade_chan                    varchar(255),
  center_pattern                integer,
  connect_type                  integer,
  appid                         varchar(255),
  signkey                       varchar(255),
  wx_oauth_appid                varchar(255),
  created_time                  datetime(6),
  updated_time                  datetime(6),
  constraint pk_trans_type primary key (center_id)
);


-- Tables that other systems fill (not entities of this program); bin/gen-schema keeps this part.
-- dealer_info_wechat_sub: the WeChat sub-merchants of the MyBank (unique) bill, read by AbstractAnalyze.
create table dealer_info_wechat_sub (
  id                            integer auto_increment not null,
  sub_mch_id                    varchar(255),
  constraint pk_dealer_info_wechat_sub primary key (id)
);
