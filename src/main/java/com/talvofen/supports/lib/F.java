/*
 * Small functional types used for results across the code. Either holds an Option on each side and
 * can be built only through Left or Right, so exactly one side is defined. Option is either Some
 * or the single shared None. Tuple and Tuple3 are immutable pairs and triples, and Function and
 * Function2 allow their body to throw any Throwable.
 */
package com.talvofen.supports.lib;

/**
 * 函数式工具：Either（Left 为结果，Right 为错误）、Option、Tuple、Function。
 */
public class F {

  public static class Either<A, B> {

    public final Option<A> left;

    public final Option<B> right;

    /**
     * Private, so Left and Right are the only ways to build an Either. Callers test
     * right.isDefined() and then read the other side.
     */
    private Either(Option<A> left, Option<B> right) {
      this.left = left;
      this.right = right;
    }

    public static <A, B> Either<A, B> Left(A value) {
      return new Either<A, B>(Option.Some(value), Option.<B>None());
    }

    public static <A, B> Either<A, B> Right(B value) {
      return new Either<A, B>(Option.<A>None(), Option.Some(value));
    }

    @Override
    public String toString() {
      return "Either(left: " + left + ", right: " + right + ")";
    }
  }

  public static abstract class Option<T> {

    public abstract boolean isDefined();

    public abstract T get();

    public boolean isEmpty() {
      return !isDefined();
    }

    public static <T> Option<T> Some(T value) {
      // Some accepts null: Some(null) counts as defined yet get returns null, so Left(null) is
      // still a success.
      return new Some<T>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> None() {
      // One None instance serves every type parameter. The unchecked cast cannot fail, because
      // None holds no value of that type.
      return (Option<T>) None.INSTANCE;
    }
  }

  public static class Some<T> extends Option<T> {

    private final T value;

    public Some(T value) {
      this.value = value;
    }

    @Override
    public boolean isDefined() {
      return true;
    }

    @Override
    public T get() {
      return value;
    }

    @Override
    public String toString() {
      return "Some(" + value + ")";
    }
  }

  public static class None<T> extends Option<T> {

    static final None<Object> INSTANCE = new None<Object>();

    @Override
    public boolean isDefined() {
      return false;
    }

    @Override
    public T get() {
      // get on None always throws, so isDefined must be checked first.
      throw new IllegalStateException("No value");
    }

    @Override
    public String toString() {
      return "None";
    }
  }

  public static class Tuple<A, B> {

    public final A _1;

    public final B _2;

    public Tuple(A _1, B _2) {
      this._1 = _1;
      this._2 = _2;
    }

    @Override
    public String toString() {
      return "Tuple(" + _1 + ", " + _2 + ")";
    }
  }

  public static class Tuple3<A, B, C> {

    public final A _1;

    public final B _2;

    public final C _3;

    public Tuple3(A _1, B _2, C _3) {
      this._1 = _1;
      this._2 = _2;
      this._3 = _3;
    }
  }

  public interface Function<A, R> {
    R apply(A a) throws Throwable;
  }

  public interface Function2<A, B, R> {
    R apply(A a, B b) throws Throwable;
  }
}
