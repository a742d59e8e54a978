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

