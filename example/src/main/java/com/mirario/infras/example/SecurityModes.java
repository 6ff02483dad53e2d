/*
 * Holds one nested Spring configuration per security mode, and each is imported only when its
 * profile is active, so choosing a profile switches on just that mode's Enable annotations. A
 * class can serve several profiles or stack several annotations, as the JWT, ID-token and CAS ones
 * do.
 */
package com.mirario.infras.example;

import com.mirario.infras.security.configure.basic.EnableInfrasBasicApi;
import com.mirario.infras.security.configure.cas.EnableInfrasCasSecurity;
import com.mirario.infras.security.configure.idtoken.EnableInfrasIdTokenApiResource;
import com.mirario.infras.security.configure.jwt.EnableInfrasJWTApi;
import com.mirario.infras.security.configure.jwt.EnableInfrasJWTAuth;
import com.mirario.infras.security.configure.oauth2.EnableInfrasOAuth2Api;
import com.mirario.infras.security.configure.web.EnableInfrasWebSecurity;
import com.mirario.infras.security.reactive.basic.EnableInfrasBasicWebFluxApi;
import com.mirario.infras.security.reactive.jwt.EnableInfrasJWTWebFluxApi;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * One Spring profile a security mode; each switches its mode on as an application does, and its
 * application-PROFILE.properties sets the mode's properties.
 */
public class SecurityModes {

    /**
     * Servlet API guarded by HTTP Basic credentials, which BasicModeTest checks.
     */
    @Configuration
    @Profile("basic")
    @EnableInfrasBasicApi
    static class Basic {
    }

    @Configuration
    @Profile("web")
    @EnableInfrasWebSecurity
    static class Web {
    }

    /**
     * One class serves three profiles, so each of them loads the same JWT API configuration, and
     * only their properties files tell them apart.
     */
    @Configuration
    @Profile({ "jwt", "jwt-sm2", "jwt-redis" })
    @EnableInfrasJWTApi
    static class Jwt {
    }

    /**
     * Pairs the JWT token endpoints with the ID-token resource filter, so tokens issued by this
     * application are the ones that filter checks.
     */
    @Configuration
    @Profile("idtoken")
    @EnableInfrasJWTAuth
    @EnableInfrasIdTokenApiResource
    static class IdToken {
    }

    @Configuration
    @Profile("oauth2")
    @EnableInfrasOAuth2Api
    static class OAuth2 {
    }

    /** The CAS configuration comes first: the web and JWT ones look for its configurer. */
    @Configuration
    @Profile("cas")
    @EnableInfrasCasSecurity
    @EnableInfrasWebSecurity
    @EnableInfrasJWTApi
    static class Cas {
    }

    /**
     * WebFlux counterparts of the Basic and JWT modes, for a reactive application.
     */
    @Configuration
    @Profile("reactive-basic")
    @EnableInfrasBasicWebFluxApi
    static class ReactiveBasic {
    }

    @Configuration
    @Profile("reactive-jwt")
    @EnableInfrasJWTWebFluxApi
    static class ReactiveJwt {
    }
}
