/*
 * Registers the Basic API beans only when the property infras.security.basic.enabled is "true";
 * EnableInfrasBasicApi imports this class, but the property condition still decides whether it
 * takes effect. It builds a BasicApiWebSecurityConfigurer from three injected collaborators and
 * creates the /api/user controller as a bean.
 */
package com.mirario.infras.security.configure.basic;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 
 * 用于配置 Basic 认证
 * 
 */
@Configuration
@ConditionalOnProperty(name = "infras.security.basic.enabled", havingValue = "true")
public class BasicConfiguration {

  private static final Logger logger = LoggerFactory
      .getLogger(BasicConfiguration.class);

  /**
   * All three collaborators must exist as beans elsewhere in the context, or startup fails when
   * this class is processed.
   */
  @Autowired
  private UserDetailsService userDetailsService;
  @Autowired
  private PasswordEncoder passwordEncoder;
  @Autowired
  private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;

  @Bean
  public BasicApiWebSecurityConfigurer basicApiWebSecurityConfigurer() {
    // The configurer is built with plain setters, so all three values are in place before the
    // container receives the instance.
    BasicApiWebSecurityConfigurer basicApiWebSecurityConfigurer = new BasicApiWebSecurityConfigurer();
    basicApiWebSecurityConfigurer.setUserDetailsService(userDetailsService);
    basicApiWebSecurityConfigurer.setPasswordEncoder(passwordEncoder);
    basicApiWebSecurityConfigurer.setInfrasFilterSecurityInterceptor(infrasFilterSecurityInterceptor);
    return basicApiWebSecurityConfigurer;
  }

  /**
   * Creating the controller here puts it in the same property condition as the configurer.
   */
  @Bean
  public BasicApiUserController basicApiUserController() {
    return new BasicApiUserController();
  }

}
