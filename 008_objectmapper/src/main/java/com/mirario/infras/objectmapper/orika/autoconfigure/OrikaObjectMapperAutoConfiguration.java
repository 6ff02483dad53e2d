/*
 * Spring Boot auto-configuration that builds an Orika MapperFactory, applies every
 * OrikaMapperFactoryConfigurer bean to it in ascending getOrder order, and exposes an
 * OrikaObjectMapper over that factory. It also contributes the default configurer, so the
 * copy-by-reference converter is registered before other configurers run. The whole class is
 * skipped when the current context already defines an OrikaObjectMapper.
 */
package com.mirario.infras.objectmapper.orika.autoconfigure;

import com.mirario.infras.objectmapper.orika.DefaultOrikaMapperFactoryConfigurer;
import com.mirario.infras.objectmapper.orika.OrikaMapperFactoryConfigurer;
import com.mirario.infras.objectmapper.orika.OrikaObjectMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.DefaultMapperFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

@Configuration
@ConditionalOnMissingBean(value = OrikaObjectMapper.class, search = SearchStrategy.CURRENT)
@AutoConfigureOrder( Ordered.HIGHEST_PRECEDENCE )
public class OrikaObjectMapperAutoConfiguration {

    /**
     * required=false together with the empty-list initializer keeps the stream below working when
     * no configurer beans exist.
     */
    @Autowired( required = false )
    private List<OrikaMapperFactoryConfigurer> configurerList = new ArrayList<>();

    @Bean
    public MapperFactory orikaMapperFactory() {
        final DefaultMapperFactory mapperFactory = new DefaultMapperFactory.Builder().build();
        // Sorting is ascending, so HIGHEST_PRECEDENCE (Integer.MIN_VALUE) runs first and
        // LOWEST_PRECEDENCE runs last. The sort is stable, so configurers with equal orders keep
        // their injected order.
        configurerList.stream()
                      .sorted( Comparator.comparingInt( Ordered::getOrder ) )
                      .forEach( c -> c.configure( mapperFactory ) );
        return mapperFactory;
    }

    @Bean
    public OrikaObjectMapper orikaObjectMapper() {
        // In a @Configuration class this direct call goes through Spring's proxy, which returns
        // the existing factory bean instead of building a second factory.
        return new OrikaObjectMapper(orikaMapperFactory());
    }


    @Bean
    public DefaultOrikaMapperFactoryConfigurer defaultOrikaMapperFactoryConfigurer() {
        return new DefaultOrikaMapperFactoryConfigurer();
    }



}
