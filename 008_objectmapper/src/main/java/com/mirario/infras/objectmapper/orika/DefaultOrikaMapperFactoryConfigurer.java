package com.mirario.infras.objectmapper.orika;

import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

import ma.glasnost.orika.MapperFactory;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.springframework.core.Ordered;

/**
 * Registers one CopyByRefConverter covering java.time types, through TemporalAccessor, and four
 * Joda-Time date and time classes. Values of these types mapped between fields of the same type
 * are then passed by reference. Its order is highest precedence, so it runs before configurers
 * that keep the default order.
 */
public class DefaultOrikaMapperFactoryConfigurer implements OrikaMapperFactoryConfigurer {

    @Override
    public void configure(MapperFactory mapperFactory) {
        List<Class> immutableClasses = new ArrayList<>();
        // The subclass check in the converter lets this single entry cover every java.time class
        // implementing TemporalAccessor.
        immutableClasses.add(TemporalAccessor.class);
        immutableClasses.add(LocalDate.class);
        immutableClasses.add(LocalTime.class);
        immutableClasses.add(LocalDateTime.class);
        immutableClasses.add(DateTime.class);

        mapperFactory.getConverterFactory().registerConverter( new CopyByRefConverter(immutableClasses) );
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
