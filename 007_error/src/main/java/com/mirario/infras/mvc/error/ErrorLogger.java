/*
 * Writes each exception that reaches Spring MVC's handler exception resolution to the error log,
 * with the request URI and full stack trace, without producing a response itself.
 */
package com.mirario.infras.mvc.error;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * Highest precedence puts this resolver ahead of the others, so an exception is logged even when a
 * later resolver handles it.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
public class ErrorLogger implements HandlerExceptionResolver {

	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorLogger.class);

	@Override
	public ModelAndView resolveException(HttpServletRequest request,
										 HttpServletResponse response,
										 Object handler,
										 Exception ex) {
		LOGGER.error("Exception happened at [{}]: {}", request.getRequestURI(), ExceptionUtils.getStackTrace(ex));
		// only logs; returning null leaves resolution to the following resolvers
		return null;
	}

}
