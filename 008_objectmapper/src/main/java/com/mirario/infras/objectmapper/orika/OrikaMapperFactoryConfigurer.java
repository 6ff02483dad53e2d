/*
 * Extension point for adjusting an Orika MapperFactory. The auto-configuration applies
 * implementations in ascending getOrder order.
 */
package com.mirario.infras.objectmapper.orika;

import ma.glasnost.orika.MapperFactory;

import org.springframework.core.Ordered;

/**
 * Orika Mapper Factory 扩展配置
 *
 */
public interface OrikaMapperFactoryConfigurer extends Ordered {

    @Override
    default int getOrder() {
        // Unless a configurer overrides this, it sorts after configurers with lower order values.
        return Ordered.LOWEST_PRECEDENCE;
    }

    /**
     * 配置 mapperFactory
     * @param mapperFactory
     */
    void configure(MapperFactory mapperFactory);

}
