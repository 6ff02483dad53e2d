/*
 * An unchecked exception for object mapping failures that only wraps the cause.
 */
package com.mirario.infras.objectmapper;

/**
 * 对象映射异常
 */
public class MappingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MappingException(Throwable cause) {
        super(cause);
    }

}
