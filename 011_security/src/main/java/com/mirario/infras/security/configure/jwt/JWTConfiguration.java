/*
 * Registers the beans of a JWT security setup when the property infras.security.jwt.enabled is
 * "true": a token utility, a validator, a key controller, a Redis token store when Redis classes
 * are present, an authentication filter and web security configurers. The login flow depends on
 * whether a CasWebSecurityConfigurer bean exists. With one, the CAS controller and CAS login
 * configurer are registered, and the plain token controller and token configurer step aside.
 */
package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.configure.cas.CasWebSecurityConfigurer;
import com.mirario.infras.security.utils.JWTTokenUtil;
import com.mirario.infras.security.token.store.redis.JWTTokenRedisStore;
import com.mirario.infras.security.utils.JWTValidateUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.security.core.userdetails.UserDetailsService;

@Deprecated
@Configuration
@ConditionalOnProperty(name = "infras.security.jwt.enabled", havingValue = "true")
public class JWTConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(JWTConfiguration.class);
	
	/**
	 * The class condition sits on a nested configuration so the bean method that takes
	 * RedisConnectionFactory is not processed when that class is absent.
	 */
	@ConditionalOnClass(RedisConnectionFactory.class)
	@Configuration
	public static class RedisStoreConfiguration {
		@Bean
		public JWTTokenRedisStore jwtTokenRedisStore(RedisConnectionFactory connectionFactory) {
			return new JWTTokenRedisStore(connectionFactory);
		}
	}

	@Bean
	public JWTTokenUtil jwtTokenUtil() {
		return new JWTTokenUtil();
	}

    @Bean
    JWTKeyController jwtKeyController() {
    	JWTKeyController jwtKeyController = new JWTKeyController();
       	logger.debug("JWTConfiguration jwtKeyController is {}", jwtKeyController);
    	return jwtKeyController;
    }
    
    /**
     * Spring evaluates bean conditions in definition order, so the CAS configurer must already be
     * defined when this configuration is processed.
     */
    @ConditionalOnBean(CasWebSecurityConfigurer.class)
    @ConditionalOnMissingBean(JWTCasController.class)
    @Bean
    public JWTCasController jwtCasController() {
    	JWTCasController jwtCasController = new JWTCasController();
       	logger.debug("JWTConfiguration jwtCasController is {}", jwtCasController);
    	return jwtCasController;
    }

    @ConditionalOnBean(CasWebSecurityConfigurer.class)
    @ConditionalOnMissingBean(JWTTokenCASLoginWebSecurityConfigurer.class)
	@Bean
	public JWTTokenCASLoginWebSecurityConfigurer jwtTokenCASLoginWebSecurityConfigurer() throws Exception {
		return new JWTTokenCASLoginWebSecurityConfigurer();
	}

    /**
     * Skipped once the CAS login configurer is defined, so token issuing and CAS login are not
     * both wired; an application's own JWTTokenController also suppresses it.
     */
    @ConditionalOnMissingBean({
    	JWTTokenCASLoginWebSecurityConfigurer.class,
    	JWTTokenController.class
    	})
    @Bean
    public JWTTokenController jwtTokenController() {
    	JWTTokenController jwtTokenController = new JWTTokenController();
       	logger.debug("JWTConfiguration jwtTokenController is {}", jwtTokenController);
    	return jwtTokenController;
    }

    @ConditionalOnMissingBean({
    	JWTTokenCASLoginWebSecurityConfigurer.class,
    	JWTTokenWebSecurityConfigurer.class
    	})
    @Bean
	public JWTTokenWebSecurityConfigurer jwtTokenWebSecurityConfigurer() {
		return new JWTTokenWebSecurityConfigurer();
	}

    @Bean
    public JWTValidateUtil jwtValidateUtil() {
    	return new JWTValidateUtil();
    }
    
    /**
     * Needs a UserDetailsService bean from elsewhere in the context; without one, startup fails
     * when this filter is created.
     */
    @ConditionalOnMissingBean(JWTAuthenticationTokenFilter.class)
    @Bean
    public JWTAuthenticationTokenFilter jwtAuthenticationTokenFilter(
    	UserDetailsService userDetailsService,
    	JWTValidateUtil jwtValidateUtil
    	) {
    	return new JWTAuthenticationTokenFilter(userDetailsService, jwtValidateUtil);
    }

    /**
     * Unlike the token configurers, this one is independent of CAS and is registered unless the
     * application supplies its own.
     */
    @ConditionalOnMissingBean(JWTApiWebSecurityConfigurer.class)
    @Bean
	public JWTApiWebSecurityConfigurer jwtApiWebSecurityConfigurer() {
		return new JWTApiWebSecurityConfigurer();
	}

}
