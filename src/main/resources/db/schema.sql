-- CREATE TABLEs of the entities, made by Ebean (ebean.ddl.generate=true writes db-create-all.sql); regenerate when an entity changes.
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

