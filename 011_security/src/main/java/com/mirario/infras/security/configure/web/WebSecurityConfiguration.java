package com.mirario.infras.security.configure.web;

import com.mirario.infras.security.configure.cas.CasWebSecurityConfigurer;
import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

@Configuration
public class WebSecurityConfiguration {
  
  private static final Logger logger = LoggerFactory.getLogger(WebSecurityConfiguration.class);
  
  @Bean
  public WebLoginController webLoginController() {
    WebLoginController webLoginController = new WebLoginController();
    
    logger.debug("WebSecurityConfiguration webLoginController is {}", webLoginController);
    return webLoginController;
  }
  
  @Configuration
  @ConditionalOnMissingBean(CasWebSecurityConfigurer.class)
  @Order(10)
  public static class FormLoginWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {
    
    private static final Logger logger = LoggerFactory.getLogger(FormLoginWebSecurityConfigurerAdapter.class);
    
    @Autowired
    private PasswordEncoder passwordEncoder;
    
    @Autowired
    private UserDetailsService userDetailsService;
    
    @Autowired
    private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;
        
    @Override
    protected void configure(HttpSecurity http) throws Exception {
      logger.debug("FormLoginWebSecurityConfigurerAdapter.configure(HttpSecurity)");

      http
      .antMatcher("/web/**")
          .authorizeRequests()
          .antMatchers("/web/index").permitAll()
          .antMatchers("/web/**").authenticated()
          .anyRequest().authenticated()
          .and()
          .formLogin()
          .loginPage("/web/login")
          .permitAll()
          .and()
          .logout()
          .logoutUrl("/web/logout")
          .permitAll();
      
      if (infrasFilterSecurityInterceptor != null) {
        // Inserting it before FilterSecurityInterceptor means each request passes this interceptor
        // before the standard URL authorization runs.
        http.addFilterBefore(infrasFilterSecurityInterceptor, FilterSecurityInterceptor.class);
      }
      
    }
    
    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
      logger.debug("userDetailsService is {}", userDetailsService);
      logger.debug("passwordEncoder is {}", passwordEncoder);
      // Logins on this chain load the user by name and check the submitted password with the
      // encoder.
      auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
    }
  }

}
