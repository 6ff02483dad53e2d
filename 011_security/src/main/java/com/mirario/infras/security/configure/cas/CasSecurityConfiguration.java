/*
 * Sets up CAS-based security only when infras.security.cas.enabled is "true";
 * EnableInfrasCasSecurity imports this class, but that property still gates it. Bound
 * CasProperties, the user details service and the shared security interceptor are passed into a
 * CasWebSecurityConfigurer. The class also registers a CAS controller and two session beans: an
 * event publisher and a redirect strategy for invalid sessions.
 */
package com.mirario.infras.security.configure.cas;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.security.web.session.SimpleRedirectInvalidSessionStrategy;

@Configuration
@ConditionalOnProperty(name = "infras.security.cas.enabled", havingValue = "true")
@EnableConfigurationProperties(CasProperties.class)
public class CasSecurityConfiguration {

  private static final Logger logger = LoggerFactory
      .getLogger(CasSecurityConfiguration.class);
  
  @Autowired
  private CasProperties casProperties;
  @Autowired
  private UserDetailsService userDetailsService;
  @Autowired
  private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

  @Bean
  public CasController casController() {
    final CasController casController = new CasController();
    logger.debug("CasSecurityConfiguration casController is {}",  casController);
    return casController;
  }

  @Bean
  public CasWebSecurityConfigurer casWebSecurityConfigurer() throws Exception {
    // The properties, user details service and interceptor are each set before the configurer is
    // returned.
    final CasWebSecurityConfigurer casWebSecurityConfigurer = new CasWebSecurityConfigurer();
    casWebSecurityConfigurer.setCasProperties(casProperties);
    casWebSecurityConfigurer.setUserDetailsService(userDetailsService);
    casWebSecurityConfigurer.setInfrasFilterSecurityInterceptor(infrasFilterSecurityInterceptor);
    logger.debug("CasSecurityConfiguration casWebSecurityConfigurer is {}",  casWebSecurityConfigurer);
    return casWebSecurityConfigurer;
  }

  /**
   * HttpSessionEventPublisher turns servlet session creation and destruction into Spring
   * application events, which session-tracking components can listen to.
   */
  @Bean
  public HttpSessionEventPublisher httpSessionEventPublisher() {
    return new HttpSessionEventPublisher();
  }

  @Bean
  public SimpleRedirectInvalidSessionStrategy simpleRedirectInvalidSessionStrategy() {
    // A request with an invalid session id is redirected to this path. It is taken relative to the
    // application's context path, and the "error" query flag marks the failure for the login page.
    return new SimpleRedirectInvalidSessionStrategy("/web/login?error");
  }
  
}
