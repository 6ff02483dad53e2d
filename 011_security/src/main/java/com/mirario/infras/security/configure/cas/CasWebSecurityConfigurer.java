package com.mirario.infras.security.configure.cas;

import com.mirario.infras.security.web.access.intercept.InfrasFilterSecurityInterceptor;

import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.security.cas.ServiceProperties;
import org.springframework.security.cas.authentication.CasAuthenticationProvider;
import org.springframework.security.cas.web.CasAuthenticationEntryPoint;
import org.springframework.security.cas.web.CasAuthenticationFilter;
import org.springframework.security.cas.web.authentication.ServiceAuthenticationDetailsSource;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.logout.LogoutFilter;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;
import org.springframework.security.web.session.ConcurrentSessionFilter;

public class CasWebSecurityConfigurer extends WebSecurityConfigurerAdapter implements Ordered {

	private static final Logger logger = LoggerFactory.getLogger(CasWebSecurityConfigurer.class); 

	private CasProperties casProperties;
	
	private UserDetailsService userDetailsService;

	private InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor;
	
	public CasWebSecurityConfigurer() {
		super();
	}

	public void setCasProperties(CasProperties casProperties) {
		this.casProperties = casProperties;
	}
	
	public void setUserDetailsService(UserDetailsService userDetailsService) {
		this.userDetailsService = userDetailsService;
	}

	public void setInfrasFilterSecurityInterceptor(InfrasFilterSecurityInterceptor infrasFilterSecurityInterceptor) {
		this.infrasFilterSecurityInterceptor = infrasFilterSecurityInterceptor;
	}

	/**
	 * Each call returns a new, empty registry, and concurrentSessionFilter holds the one it gets.
	 */
	public SessionRegistry sessionRegistry() {
		return new SessionRegistryImpl();
	}
	
	public ConcurrentSessionFilter concurrentSessionFilter() {
		return new ConcurrentSessionFilter(sessionRegistry());
	}
	
	public ServiceProperties serviceProperties() {
		ServiceProperties serviceProperties = new ServiceProperties();
        // CAS sends the ticket back to this URL, which ends in appLoginUrl, the same path
        // casAuthenticationFilter listens on, so the two must stay in step.
        serviceProperties.setService(casProperties.getAppServerUrl() + casProperties.getAppLoginUrl());
        // Lets the filter validate a ticket found on any request, taking the service URL from that
        // request through ServiceAuthenticationDetailsSource rather than only from the fixed one
        // above.
        serviceProperties.setAuthenticateAllArtifacts(true);
        return serviceProperties;
	}
	
	public CasAuthenticationEntryPoint casAuthenticationEntryPoint() {
		CasAuthenticationEntryPoint casAuthenticationEntryPoint = new CasAuthenticationEntryPoint();
		// Unauthenticated requests are redirected to the CAS server's /login with the service URL
		// above.
		casAuthenticationEntryPoint.setLoginUrl(casProperties.getCasServerUrl() + "/login");
		casAuthenticationEntryPoint.setServiceProperties(serviceProperties());
		logger.debug("CasWebSecurityConfigurer casAuthenticationEntryPoint is {}", casAuthenticationEntryPoint);
		return casAuthenticationEntryPoint;
	}
	
	public CasAuthenticationFilter casAuthenticationFilter() throws Exception {
		CasAuthenticationFilter casAuthenticationFilter = new CasAuthenticationFilter();
		// Uses the manager Spring builds from configure(AuthenticationManagerBuilder), where the
		// CAS provider is registered.
		casAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());
		casAuthenticationFilter.setFilterProcessesUrl(casProperties.getAppLoginUrl());
		casAuthenticationFilter.setAuthenticationFailureHandler(new SimpleUrlAuthenticationFailureHandler());
		casAuthenticationFilter.setAuthenticationSuccessHandler(new SavedRequestAwareAuthenticationSuccessHandler());
		
		casAuthenticationFilter.setServiceProperties(serviceProperties());
		casAuthenticationFilter.setAuthenticationDetailsSource(new ServiceAuthenticationDetailsSource(serviceProperties()));
		logger.debug("CasWebSecurityConfigurer casAuthenticationFilter is {}", casAuthenticationFilter);
		return casAuthenticationFilter;
	}
	
	public CasAuthenticationProvider casAuthenticationProvider() {
		CasAuthenticationProvider casAuthenticationProvider = new CasAuthenticationProvider();
		casAuthenticationProvider.setUserDetailsService(userDetailsService);
		casAuthenticationProvider.setServiceProperties(serviceProperties());
		casAuthenticationProvider.setTicketValidator(cas20ServiceTicketValidator());
		// The provider accepts only authentication tokens that carry this same key, which lets it
		// recognise the tokens it issued itself.
		casAuthenticationProvider.setKey("casAuthenticationProviderKey");
		return casAuthenticationProvider;
	}
	
	public Cas20ServiceTicketValidator cas20ServiceTicketValidator() {
		return new Cas20ServiceTicketValidator(casProperties.getCasServerUrl());
	}
	
	public CasLogoutSuccessHandler casLogoutSuccessHandler() {
		// The first argument is the CAS logout endpoint and the second is the application's logout
		// URL that CAS returns to; casProperties is passed on because the handler's return branch
		// reads it.
		CasLogoutSuccessHandler casLogoutSuccessHandler = new CasLogoutSuccessHandler(casProperties.getCasServerUrl() + "/logout", casProperties.getAppServerUrl() + casProperties.getAppLogoutUrl());
		casLogoutSuccessHandler.setCasProperties(casProperties);
		return casLogoutSuccessHandler;
	}
	
	public LogoutFilter logoutFilter() {
		LogoutFilter logoutFilter = new LogoutFilter(casLogoutSuccessHandler(), new SecurityContextLogoutHandler());
		// The same path serves both the initial logout and the return from CAS, and the handler
		// tells the two apart by the state parameter.
		logoutFilter.setFilterProcessesUrl(casProperties.getAppLogoutUrl());
		return logoutFilter;
	}
	
	public SingleSignOutFilter singleSignOutFilter() {
		SingleSignOutFilter singleSignOutFilter = new SingleSignOutFilter();
		// Its settings come from code, not from filter init parameters.
		singleSignOutFilter.setIgnoreInitConfiguration(true);
		return singleSignOutFilter;
	}
	 
	@Override
	public int getOrder() {
		// This value is lower than the API chain's 500, so Spring places this chain first.
		return 5;
	}
	
	@Override
	protected void configure(AuthenticationManagerBuilder auth) throws Exception {
		logger.debug("CasWebSecurityConfigurer.configure(auth)");
		auth.authenticationProvider(casAuthenticationProvider());
	}
	
	@Override
	protected void configure(HttpSecurity http) throws Exception {
		
		logger.debug("CasWebSecurityConfigurer.configure(http)");
		
		// /cas/slo is open, while /cas/sso and every other /cas path need authentication, so
		// reaching them without a login starts the CAS login redirect.
		http.antMatcher("/cas/**").authorizeRequests()
			.antMatchers("/cas/slo").permitAll()
			.antMatchers("/cas/sso").authenticated()
			.anyRequest().authenticated()
			;
		
		http.csrf().disable();
		
		http.exceptionHandling().authenticationEntryPoint(casAuthenticationEntryPoint());
		
		http.addFilterAt(casAuthenticationFilter(), CasAuthenticationFilter.class);
		
		http.addFilterAt(singleSignOutFilter(), CasAuthenticationFilter.class);

		http.addFilterAt(concurrentSessionFilter(), ConcurrentSessionFilter.class);

		// Puts the CAS-aware logout filter built above in the standard logout filter's position.
		http.addFilterAt(logoutFilter(), LogoutFilter.class);
	}

}
