/*
 * Lets Orika reuse the source object instead of building a copy, when the source is an instance of
 * a listed class or one of its subclasses and the source and destination types are equal.
 * canConvert decides this for each type pair, and convert then returns the source itself, so both
 * sides share one instance.
 */
package com.mirario.infras.objectmapper.orika;

import java.util.ArrayList;
import java.util.List;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

/**
 * 类似于Orika的CopyByRef配置, 但是这个转换器针对Class继承关系做了改善, 仅当源类型是Immutable类或其子类, 且源与目标是同一类型时, 使用引用拷贝实现映射.
 * <p>
 * <b style="color:red;">这个转换器授权在特定的场景下使用, 请谨慎使用</b>
 *
 */
public class CopyByRefConverter extends CustomConverter<Object, Object> {

    /**
     * The constructor copies the caller's list, so later changes to that list do not change which
     * types match.
     */
    private final List<Class> immutableClasses;

    public CopyByRefConverter(List immutableClasses) {
        this.immutableClasses = new ArrayList<>(immutableClasses);
    }

    @Override
    public boolean canConvert(Type<?> sourceType, Type<?> destinationType) {
        for (Class immutableClass : immutableClasses) {
            // The subclass check means that, with TemporalAccessor listed, a java.time.LocalDate
            // source matches because it implements that interface.
            if (immutableClass.isAssignableFrom(sourceType.getRawType())) {
                // The types must also be identical, so a LocalDate mapped into a String field does
                // not match here and falls back to other mapping.
                if (sourceType.equals(destinationType)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Object convert(Object source, Type<? extends Object> destinationType, MappingContext mappingContext) {
        // No copy is made: the target receives the same reference as the source.
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        CopyByRefConverter that = (CopyByRefConverter) o;

        // The class list is part of equality, so converters built with different lists are not
        // equal.
        return immutableClasses != null ? immutableClasses.equals(that.immutableClasses) : that.immutableClasses == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (immutableClasses != null ? immutableClasses.hashCode() : 0);
        return result;
    }
}
