/*
 * Turns a successful controller Result whose data is a File into a download, writing the bytes
 * straight to the response. supports accepts every response, so beforeBodyWrite sees each body. It
 * returns every other body unchanged for JSON conversion.
 */
package com.talvofen.core.mvc;

import com.talvofen.supports.lib.Error;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * 成功的结果，data 为文件时，返回文件本身（下载）；其余结果仍为 JSON。
 */
@ControllerAdvice
public class FileResultAdvice implements ResponseBodyAdvice<Object> {

  @Override
  public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
    return true;
  }

  @Override
  public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
      Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request,
      ServerHttpResponse response) {
    // All three must hold: the body is a Result, its code is OK and its data is a File. Failures
    // and non-file data pass through untouched.
    if (!(body instanceof Result) || ((Result) body).getCode() != Error.OK.code || !(((Result) body).getData() instanceof File)) {
      return body;
    }
    File file = (File) ((Result) body).getData();
    // The cast assumes a servlet-based response.
    HttpServletResponse servlet = ((ServletServerHttpResponse) response).getServletResponse();
    response.getHeaders().setContentType(MediaType.APPLICATION_OCTET_STREAM);
    // A Content-Disposition header set earlier by the controller is kept, which lets the
    // controller choose the download name.
    if (!servlet.containsHeader(HttpHeaders.CONTENT_DISPOSITION)) {
      // 文件名按 UTF-8 字节写入
      String fileName = new String(file.getName().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
      response.getHeaders().set(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + fileName);
    }
    try {
      // The length comes from the file on disk, and the copy streams the file without loading it
      // into memory.
      response.getHeaders().setContentLength(file.length());
      Files.copy(file.toPath(), response.getBody());
    } catch (IOException e) {
      // IO failures while sending are rethrown unchecked, since this method cannot declare
      // IOException.
      throw new UncheckedIOException(e);
    }
    // The bytes are already in the body, so null is returned in place of the Result.
    return null;
  }
}
