package com.mirario.infras.security.configure.oauth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@Import({OAuth2AuthorizationServerConfiguration.class, OAuth2ResourceServerConfiguration.class})
public class OAuth2Configuration {

    private static final Logger logger = LoggerFactory.getLogger(OAuth2Configuration.class);

    // Registering the controller as a bean here ties the /api/user endpoint to this configuration
    // being imported.
    @Bean
    public OAuth2ApiUserController oauth2ApiUserController() {
        OAuth2ApiUserController oauth2ApiUserController = new OAuth2ApiUserController();
        logger.debug("OAuth2Configuration oauth2ApiUserController is {}", oauth2ApiUserController);
        return oauth2ApiUserController;
    }

    @Configuration
    @Order(20)
    public static class OAuth2LoginWebSecurityConfigurerAdapter extends WebSecurityConfigurerAdapter {

        private static final Logger logger = LoggerFactory.getLogger(OAuth2LoginWebSecurityConfigurerAdapter.class);

        @Autowired
        private PasswordEncoder passwordEncoder;

        @Autowired
        private UserDetailsService userDetailsService;

        @Bean
        public OAuth2LoginController oauth2LoginController() {
            OAuth2LoginController oauth2LoginController = new OAuth2LoginController();
            logger.debug("OAuth2LoginWebSecurityConfigurerAdapter oauth2LoginController is {}", oauth2LoginController);
            return oauth2LoginController;
        }

        @Override
        protected void configure(HttpSecurity http) throws Exception {
            logger.debug("OAuth2LoginWebSecurityConfigurerAdapter.configure");
            http.antMatcher("/oauth/**").authorizeRequests()
                    .antMatchers("/oauth/authorize", "/oauth/confirm_access")
                    .authenticated().anyRequest().permitAll()
                    .and().formLogin().loginPage("/oauth/login").permitAll()
                    .and().logout().logoutUrl("/oauth/logout").permitAll();
        }

        @Override
        protected void configure(AuthenticationManagerBuilder auth) throws Exception {
            logger.debug("userDetailsService is {}", userDetailsService);
            logger.debug("passwordEncoder is {}", passwordEncoder);
            // The authentication manager for this chain is built from the shared user store and
            // encoder, so form-login passwords are matched against the encoded stored passwords.
            auth.userDetailsService(userDetailsService).passwordEncoder(passwordEncoder);
        }

    }

}
