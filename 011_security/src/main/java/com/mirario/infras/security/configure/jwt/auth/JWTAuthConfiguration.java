/*
 * Registers the beans that issue and check JWTs for authentication when
 * infras.security.jwt.enabled is "true", and picks between a CAS-based login flow and a plain
 * token flow. If a CasWebSecurityConfigurer bean is present, the CAS controller, a user converter
 * and the CAS login configurer are created. Creating the CAS login configurer then suppresses the
 * plain JWTTokenController and JWTTokenWebSecurityConfigurer, so only one login path is wired. A
 * Redis-backed token store is added whenever the Redis client classes are on the classpath. Most
 * of the conditional beans also back off if the application supplies its own bean of that type.
 */
package com.mirario.infras.security.configure.jwt.auth;

import com.mirario.infras.security.authentication.converter.InfrasUserConverter;
import com.mirario.infras.security.configure.cas.CasWebSecurityConfigurer;
import com.mirario.infras.security.configure.jwt.JWTCasController;
import com.mirario.infras.security.configure.jwt.JWTKeyController;
import com.mirario.infras.security.configure.jwt.JWTTokenCASLoginWebSecurityConfigurer;
import com.mirario.infras.security.configure.jwt.JWTTokenController;
import com.mirario.infras.security.configure.jwt.JWTTokenWebSecurityConfigurer;
import com.mirario.infras.security.utils.JWTTokenUtil;
import com.mirario.infras.security.token.store.redis.JWTTokenRedisStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * The JWTAuthConfiguration will create Beans for:
 * 
 * <pre>
 * Creating jwtTokenUtil bean.
 * Creating jwtKeyController bean.
 * Creating jwtCasController bean, if CasWebSecurityConfigurer created.
 * Creating jwtTokenCASLoginWebSecurityConfigurer bean, if CasWebSecurityConfigurer created.
 * Creating jwtTokenController bean, if JWTTokenCASLoginWebSecurityConfigurer not created.
 * Creating jwtTokenWebSecurityConfigurer bean, if JWTTokenCASLoginWebSecurityConfigurer not created.
 * </pre>
 * 
 * <p>
 * So that JWT token can be used for authentication or authorization.
 */
@Configuration
@ConditionalOnProperty(name = "infras.security.jwt.enabled", havingValue = "true")
public class JWTAuthConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(JWTAuthConfiguration.class);

	/**
	 * Nested so the class check can skip the whole block: without RedisConnectionFactory on the
	 * classpath, JWTTokenRedisStore is never created and needs no Redis classes. It uses whatever
	 * connection factory bean the context provides.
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

	/**
	 * The bean is created under the property alone, with no further condition, in both the CAS and
	 * the plain flow.
	 */
	@Bean
	JWTKeyController jwtKeyController() {
		JWTKeyController jwtKeyController = new JWTKeyController();

		logger.debug("JWTConfiguration jwtKeyController is {}", jwtKeyController);

		return jwtKeyController;
	}

	/**
	 * ConditionalOnBean only sees bean definitions registered before this configuration is
	 * processed. The CAS configuration must therefore be registered earlier, or these three CAS
	 * beans are silently skipped.
	 */
	@ConditionalOnBean(CasWebSecurityConfigurer.class)
	@ConditionalOnMissingBean(JWTCasController.class)
	@Bean
	public JWTCasController jwtCasController() {
		JWTCasController jwtCasController = new JWTCasController();

		logger.debug("JWTConfiguration jwtCasController is {}", jwtCasController);

		return jwtCasController;
	}

	/**
	 * Added only with CAS and only if no other InfrasUserConverter exists. An application-defined
	 * converter takes precedence.
	 */
	@ConditionalOnBean(CasWebSecurityConfigurer.class)
	@ConditionalOnMissingBean(InfrasUserConverter.class)
	@Bean
	public InfrasUserConverter infrasUserConverter() {
		return new InfrasUserConverter();
	}

	@ConditionalOnBean(CasWebSecurityConfigurer.class)
	@ConditionalOnMissingBean(JWTTokenCASLoginWebSecurityConfigurer.class)
	@Bean
	public JWTTokenCASLoginWebSecurityConfigurer jwtTokenCASLoginWebSecurityConfigurer() throws Exception {
		return new JWTTokenCASLoginWebSecurityConfigurer();
	}

	/**
	 * Example: with a CasWebSecurityConfigurer bean, jwtTokenCASLoginWebSecurityConfigurer is
	 * registered above, so this controller and the configurer below are both skipped. Without CAS,
	 * both are created unless the application already has its own.
	 */
	@ConditionalOnMissingBean({JWTTokenCASLoginWebSecurityConfigurer.class, JWTTokenController.class})
	@Bean
	public JWTTokenController jwtTokenController() {
		JWTTokenController jwtTokenController = new JWTTokenController();

		logger.debug("JWTConfiguration jwtTokenController is {}", jwtTokenController);

		return jwtTokenController;
	}

	@ConditionalOnMissingBean({ JWTTokenCASLoginWebSecurityConfigurer.class, JWTTokenWebSecurityConfigurer.class })
	@Bean
	public JWTTokenWebSecurityConfigurer jwtTokenWebSecurityConfigurer() {
		return new JWTTokenWebSecurityConfigurer();
	}
}
