/*
 * Builds the Result objects that controllers return. success wraps data with the OK code and
 * message, and failure carries an error code and message. An F.Either passed as data is unwrapped,
 * and a defined right side turns the call into a failure.
 */
package com.talvofen.core.mvc;

import com.talvofen.core.data.Form;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

/**
 * 控制器基类：success 返回结果，failure 返回错误。
 */
public abstract class Control {

  public static Result success() {
    return success((Object) null);
  }

  /** Left 为结果，Right 为错误 */
  public static Result success(F.Either<?, ? extends Error> either) {
    if (either.right.isDefined()) {
      return failure(either.right.get());
    }
    return success(either.left.get());
  }

  @SuppressWarnings("unchecked")
  public static Result success(Object data) {
    // Data of type F.Either is sent to the Either overload, so both ways of calling give the same
    // result.
    if (data instanceof F.Either) {
      return success((F.Either<?, ? extends Error>) data);
    }
    return new Result(Error.OK.code, Error.OK.message, data);
  }

  public static Result failure(Error error) {
    return new Result(error.code, error.message, null);
  }

  public static Result failure(Form<?> form) {
    // The message ends with the failing property names, e.g. ":[name, phone]", and the data is the
    // error map itself.
    return new Result(Error.BAD_REQUEST.code, Error.BAD_REQUEST.message + ":" + form.errors().keySet(),
        form.errors());
  }

  public static Result failure(String message) {
    return new Result(Error.BAD_REQUEST.code, message, null);
  }
}
