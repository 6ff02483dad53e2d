/*
 * Adapts Orika's MapperFacade to the ObjectMapper interface. Any exception from either mapping
 * call is wrapped in MappingException, so callers deal with a single failure type.
 */
package com.mirario.infras.objectmapper.orika;

import com.mirario.infras.objectmapper.MappingException;
import com.mirario.infras.objectmapper.ObjectMapper;

import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MapperFactory;

public class OrikaObjectMapper implements ObjectMapper {

    private final MapperFacade mapperFacade;

    public OrikaObjectMapper( MapperFactory mapperFactory ) {
        super();
        // The facade is fetched once, at construction, and reused by every map call.
        this.mapperFacade = mapperFactory.getMapperFacade();
    }

    @Override
    public <T> T map(final Object src, final Class<T> targetClass) throws MappingException {
        try {
            // Creates a new targetClass instance populated from src.
            return mapperFacade.map(src, targetClass);
        } catch ( Exception e ) {
            throw new MappingException( e );
        }
    }

    @Override
    public void map(final Object src, final Object target) throws MappingException {
        try {
            // Populates the existing target in place rather than creating a new object.
            mapperFacade.map(src, target);
        } catch ( Exception e ) {
            throw new MappingException( e );
        }

    }
}
