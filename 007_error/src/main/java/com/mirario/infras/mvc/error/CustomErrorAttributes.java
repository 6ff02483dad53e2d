/*
 * Builds Spring Boot's error response attributes and then trims them by per-attribute flags from
 * CustomErrorProperties. Exception, message and binding errors are always requested from the
 * parent class so that the flags alone decide what stays. Before the trimming, the "error" value
 * can be replaced by text mapped from the exception's class. Both setters have to be called before
 * use; the properties object is required.
 */
package com.mirario.infras.mvc.error;

import com.mirario.infras.mvc.error.autoconfigure.CustomErrorProperties;

import java.util.Map;

import org.springframework.boot.web.error.ErrorAttributeOptions;
import org.springframework.boot.web.error.ErrorAttributeOptions.Include;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.web.context.request.WebRequest;

/**
 * 按 include 开关裁剪错误属性，并按异常类型替换 error
 */
public class CustomErrorAttributes extends DefaultErrorAttributes {

	/**
	 * Looked up by exact class; a subclass of a mapped exception gets no replacement. May stay
	 * null.
	 */
	private Map<Class<? extends Exception>, String> exceptionError;

	private CustomErrorProperties customErrorProperties;

	public void setExceptionError(Map<Class<? extends Exception>, String> exceptionError) {
		this.exceptionError = exceptionError;
	}

	public void setCustomErrorProperties(CustomErrorProperties customErrorProperties) {
		this.customErrorProperties = customErrorProperties;
	}

	@Override
	public Map<String, Object> getErrorAttributes(WebRequest webRequest, ErrorAttributeOptions options) {
		Map<String, Object> attributes = super.getErrorAttributes(webRequest,
				options.including(Include.EXCEPTION, Include.MESSAGE, Include.BINDING_ERRORS));
		Throwable error = getError(webRequest);
		if (error != null && exceptionError != null && exceptionError.containsKey(error.getClass())) {
			// The replacement happens before trimming, so when includeError is off the "error"
			// value is removed anyway.
			attributes.put("error", exceptionError.get(error.getClass()));
		}
		keep(attributes, "timestamp", customErrorProperties.isIncludeTimestamp());
		keep(attributes, "status", customErrorProperties.isIncludeStatus());
		keep(attributes, "message", customErrorProperties.isIncludeMessage());
		keep(attributes, "errors", customErrorProperties.isIncludeErrors());
		keep(attributes, "path", customErrorProperties.isIncludePath());
		keep(attributes, "exception", customErrorProperties.isIncludeException());
		keep(attributes, "error", customErrorProperties.isIncludeError());
		return attributes;
	}

	/**
	 * Only removes, never adds: an attribute that super did not produce stays absent even when its
	 * flag is on.
	 */
	private void keep(Map<String, Object> attributes, String name, boolean include) {
		if (!include) {
			attributes.remove(name);
		}
	}
}
