/*
 * Configures an OAuth2 authorization server by overriding the adapter's three configure hooks.
 * These hooks set who may call the token-key and check-token endpoints, where issued tokens are
 * stored, which HTTP methods the token endpoint accepts, and which clients are known. Tokens go to
 * an in-memory store, so they live only as long as the process and are not shared between
 * instances. The class sets its order through Ordered, and it has no configuration annotation of
 * its own, so it takes effect only where it is registered.
 */
package com.mirario.infras.security.configure.oauth2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;

public class OAuth2AuthorizationServerConfigurer extends AuthorizationServerConfigurerAdapter implements Ordered  {
	
	private static final Logger logger = LoggerFactory.getLogger(OAuth2AuthorizationServerConfigurer.class);

	/**
	 * Ordered puts lower values first, so 100 ranks this configurer after any with a smaller
	 * order.
	 */
	@Override
	public int getOrder() {
		return 100;
	}
	

    /**
     * The arguments are Spring Security expressions. Anyone may fetch the token signing key, but
     * the check-token endpoint requires an authenticated caller.
     */
    @Override
    public void configure(AuthorizationServerSecurityConfigurer security) throws Exception {
    	logger.debug("AuthorizationServerConfiguration.configure(AuthorizationServerSecurityConfigurer)");
    	
        security
                .tokenKeyAccess("permitAll()")
                .checkTokenAccess("isAuthenticated()");
    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
    	logger.debug("AuthorizationServerConfiguration.configure(AuthorizationServerEndpointsConfigurer)");
    	
        // InMemoryTokenStore keeps issued access and refresh tokens in process memory, and they
        // are lost on restart.
        endpoints.tokenStore(memoryTokenStore());
        
        // This also allows GET on the token endpoint, which accepts only POST unless told
        // otherwise.
        endpoints.allowedTokenEndpointRequestMethods(HttpMethod.GET, HttpMethod.POST);
    }

    @Override
    public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
    	logger.debug("AuthorizationServerConfiguration.configure(ClientDetailsServiceConfigurer)");
    	
        // Defines exactly one client, held in memory with a fixed secret, one redirect URI and
        // scope "app". It may use only the authorization-code and refresh-token grants, so
        // password and client-credentials requests for it are refused.
        clients
            .inMemory()
                .withClient("app")
                .secret("secret")
                .redirectUris("http://example.com")
                .scopes("app")
                .authorizedGrantTypes("authorization_code", "refresh_token");
    }
    
    @Bean
    public TokenStore memoryTokenStore() {
    	return new InMemoryTokenStore();
    }
}
