/*
 * Sets up the OAuth2 authorization server. It opens the token-key and check-token endpoints, wires
 * the shared AuthenticationManager and UserDetailsService into the token endpoints with an
 * in-memory token store, and registers one in-memory client. The framework calls the three
 * configure overloads while it builds the server. The token store is also exposed as a bean, so
 * the endpoints and any other user of that bean share one store.
 */
package com.mirario.infras.security.configure.oauth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

/**
 * TODO
 * 1. remove hard code
 */
@Configuration
@Order(100)
@EnableAuthorizationServer
public class OAuth2AuthorizationServerConfiguration extends AuthorizationServerConfigurerAdapter {

    private static final Logger logger = LoggerFactory.getLogger(OAuth2AuthorizationServerConfiguration.class);

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private UserDetailsService userDetailsService;

    /**
     * 客户端 app 的密钥，由应用配置
     */
    @Value("${infras.security.oauth2.client-secret}")
    private String clientSecret;

    public OAuth2AuthorizationServerConfiguration() {
        super();
    }

    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {
        logger.debug("AuthorizationServerConfiguration.configure(AuthorizationServerSecurityConfigurer)");
        // /oauth/token_key is open to any caller, while /oauth/check_token needs an authenticated
        // caller.
        security
                .tokenKeyAccess("permitAll()")                    //url:/oauth/token_key
                .checkTokenAccess("isAuthenticated()");        //url:/oauth/check_token
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints)
            throws Exception {
        logger.debug("AuthorizationServerConfiguration.configure(AuthorizationServerEndpointsConfigurer)");
        // The refresh-token grant loads the user again through the user details service. Tokens
        // are kept in memory only. They are lost on restart and are not shared between
        // instances.
        endpoints
                .authenticationManager(authenticationManager)
                .userDetailsService(userDetailsService)
                .tokenStore(memoryTokenStore());

        // The token endpoint accepts only POST by default; this adds GET as well.
        endpoints.allowedTokenEndpointRequestMethods(HttpMethod.GET, HttpMethod.POST);
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
        logger.debug("AuthorizationServerConfiguration.configure(ClientDetailsServiceConfigurer)");
        // One client, "app", is registered. Its secret is read from
        // infras.security.oauth2.client-secret and stored encoded with the same PasswordEncoder
        // that later checks it. The client may use only the authorization-code flow and refresh
        // tokens, with the single scope "app" and one allowed redirect URI.
        clients.inMemory()
                .withClient("app")
                .secret(passwordEncoder.encode(clientSecret))
                .redirectUris("http://example.com")
                .scopes("app")
                .authorizedGrantTypes("authorization_code", "refresh_token");
    }

    @Bean
    public TokenStore memoryTokenStore() {
        return new InMemoryTokenStore();
    }

}
