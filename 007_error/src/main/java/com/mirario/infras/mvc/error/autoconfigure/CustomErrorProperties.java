/*
 * Holds settings bound from infras.mvc.custom-error: a map from exception type to an error string,
 * plus include switches. CustomErrorAttributesAutoConfiguration reads it when building its
 * ErrorAttributes bean.
 */
package com.mirario.infras.mvc.error.autoconfigure;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "infras.mvc.custom-error")
public class CustomErrorProperties {

	/**
	 * Exception types mapped to the error value handed to CustomErrorAttributes.
	 */
	private Map<Class<? extends Exception>, String> errorMap = new HashMap<>();

	/**
	 * This and the next five switches default to false, so each stays off unless its property is
	 * set.
	 */
	private boolean includeTimestamp;

	private boolean includeStatus;

	private boolean includeMessage;

	private boolean includeErrors;

	private boolean includePath;

	private boolean includeException;

	/**
	 * The only switch that starts as true; setting include-error to false under the prefix turns
	 * it off.
	 */
	private boolean includeError = true;

	public Map<Class<? extends Exception>, String> getErrorMap() {
		return errorMap;
	}

	/**
	 * The given map replaces the default empty HashMap as is, including null, and getErrorMap then
	 * returns that same instance.
	 */
	public void setErrorMap(Map<Class<? extends Exception>, String> errorMap) {
		this.errorMap = errorMap;
	}

	public boolean isIncludeTimestamp() {
		return includeTimestamp;
	}

	public void setIncludeTimestamp(boolean includeTimestamp) {
		this.includeTimestamp = includeTimestamp;
	}

	public boolean isIncludeStatus() {
		return includeStatus;
	}

	public void setIncludeStatus(boolean includeStatus) {
		this.includeStatus = includeStatus;
	}

	public boolean isIncludeMessage() {
		return includeMessage;
	}

	public void setIncludeMessage(boolean includeMessage) {
		this.includeMessage = includeMessage;
	}

	public boolean isIncludeErrors() {
		return includeErrors;
	}

	public void setIncludeErrors(boolean includeErrors) {
		this.includeErrors = includeErrors;
	}

	public boolean isIncludePath() {
		return includePath;
	}

	public void setIncludePath(boolean includePath) {
		this.includePath = includePath;
	}

	public boolean isIncludeException() {
		return includeException;
	}

	public void setIncludeException(boolean includeException) {
		this.includeException = includeException;
	}

	public boolean isIncludeError() {
		return includeError;
	}

	public void setIncludeError(boolean includeError) {
		this.includeError = includeError;
	}
}
