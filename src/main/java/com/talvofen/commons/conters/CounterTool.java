/*
 * Keeps named integer counters in the counter_tool table. create makes sure the row exists and
 * returns a handle carrying only the name. incr changes the stored value with SQL and reads it
 * back. incr never reads the handle's value field, so that field does not track the stored value.
 */
package com.talvofen.commons.conters;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.TxCallable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 持久计数器：每个名称一行（表 counter_tool），incr 在数据库中原子递增并返回新值。
 */
@Entity
public class CounterTool {

  @Id
  private String name;

  /** 当前值 */
  private int value;

  /** 取得计数器，不存在时以 init 为初值建立 */
  public static CounterTool create(String name, int init) {
    // "insert ignore" leaves an existing row untouched, so init only applies the first time a name
    // is created.
    Ebean.createSqlUpdate("insert ignore into counter_tool (name, value) values (:name, :value)")
        .setParameter("name", name).setParameter("value", init).execute();
    CounterTool counter = new CounterTool();
    counter.name = name;
    return counter;
  }

  /** 递增 delta，返回递增后的值（同一事务内更新并读取，行锁保证并发下各得其值） */
  public int incr(final int delta) {
    return Ebean.execute(new TxCallable<Integer>() {
      @Override
      public Integer call() {
        Ebean.createSqlUpdate("update counter_tool set value = value + :delta where name = :name")
            .setParameter("delta", delta).setParameter("name", name).execute();
        // Reading back inside the same transaction returns the value this call's update produced,
        // not one from a concurrent call.
        return Ebean.createSqlQuery("select value from counter_tool where name = :name")
            .setParameter("name", name).findUnique().getInteger("value");
      }
    });
  }
}
