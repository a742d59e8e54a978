/*
 * Wraps a bean being filled from request data together with an ordered map of errors keyed by
 * property. A Form is built from a bean or a class. The bind methods create the bean when needed,
 * register date editors for annotated fields, run Spring's data binder and copy its field errors
 * into the map. Valid adds required-field errors after binding and reject lets callers add their
 * own, so all errors end up in the same map.
 */
package com.talvofen.core.data;

import com.talvofen.core.data.format.Formats;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.util.ReflectionUtils;
import org.springframework.validation.DataBinder;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.ServletRequestDataBinder;

/**
 * 表单：包装一个对象，记录绑定与校验的错误（属性名 -> 错误信息）。
 */
public class Form<T> {

  private final Class<T> clazz;

  /**
   * Null until the first bind when the form was built from a class.
   */
  private T bean;

  /**
   * Insertion order is kept, so errors are reported in the order found; a later error on the same
   * property replaces the earlier message.
   */
  private final Map<String, String> errors = new LinkedHashMap<String, String>();

  private Form(Class<T> clazz, T bean) {
    this.clazz = clazz;
    this.bean = bean;
  }

  @SuppressWarnings("unchecked")
  public static <T> Form<T> form(T bean) {
    // The bean's runtime class is used, so date formats declared on its subclass fields are found
    // too.
    return new Form<T>((Class<T>) bean.getClass(), bean);
  }

  public static <T> Form<T> form(Class<T> clazz) {
    return new Form<T>(clazz, null);
  }

  /** 表单上没有校验注解，必填项由 Valid.valid 校验 */
  public Form<T> valid() {
    // Returns the form unchanged.
    return this;
  }

  /** 从请求参数绑定 */
  public Form<T> bindFromRequest(HttpServletRequest request) {
    ServletRequestDataBinder binder = new ServletRequestDataBinder(target());
    registerFormats(binder);
    binder.bind(request);
    collect(binder);
    return this;
  }

  /** 从键值绑定，allowed 非空时只绑定这些属性 */
  public Form<T> bind(Map<String, String> data, String... allowed) {
    DataBinder binder = new DataBinder(target());
    // An empty allowed list leaves every property open to binding.
    if (allowed != null && allowed.length > 0) {
      binder.setAllowedFields(allowed);
    }
    registerFormats(binder);
    binder.bind(new MutablePropertyValues(data));
    collect(binder);
    return this;
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }

  public Map<String, String> errors() {
    return errors;
  }

  public void reject(String property, String message) {
    errors.put(property, message);
  }

  public T get() {
    return bean;
  }

  private T target() {
    if (bean == null) {
      // The class needs a no-argument constructor for Spring to instantiate it.
      bean = BeanUtils.instantiateClass(clazz);
    }
    return bean;
  }

  private void registerFormats(DataBinder binder) {
    // doWithFields visits the fields of the class and of its superclasses.
    ReflectionUtils.doWithFields(clazz, new ReflectionUtils.FieldCallback() {
      @Override
      public void doWith(Field field) {
        Formats.DateTime format = field.getAnnotation(Formats.DateTime.class);
        // Only Date-typed fields with the annotation get an editor, registered for that field
        // name. CustomDateEditor with true turns an empty value into null instead of an error.
        if (format != null && Date.class.isAssignableFrom(field.getType())) {
          binder.registerCustomEditor(Date.class, field.getName(),
              new CustomDateEditor(new SimpleDateFormat(format.pattern()), true));
        }
      }
    });
  }

  private void collect(DataBinder binder) {
    for (FieldError error : binder.getBindingResult().getFieldErrors()) {
      // The binder's own message is replaced by one fixed message per property.
      errors.put(error.getField(), "格式错误");
    }
  }

  /** 必填校验：属性为 null 或空白时记为错误 */
  public static class Valid {

    public static void valid(Form<?> form, String... fields) {
      BeanWrapper wrapper = new BeanWrapperImpl(form.get());
      for (String field : fields) {
        // A property that cannot be read counts as missing and is rejected.
        Object value = wrapper.isReadableProperty(field) ? wrapper.getPropertyValue(field) : null;
        // Only Strings are checked for blankness, so an empty list or a zero passes.
        if (value == null || (value instanceof String && StringUtils.isBlank((String) value))) {
          form.reject(field, "不能为空");
        }
      }
    }
  }

  /** 同 Valid：必填校验 */
  public static class BValid {

    public static void valid(Form<?> form, String... fields) {
      Valid.valid(form, fields);
    }
  }
}
