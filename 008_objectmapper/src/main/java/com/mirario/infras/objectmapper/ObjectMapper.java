package com.mirario.infras.objectmapper;

/**
 * 一个简单的对象映射接口
 *
 */
public interface ObjectMapper {

    /**
     * 执行映射并返回目标对象
     *
     * @param src
     * @param targetClass
     * @param <T>
     * @return
     * @throws MappingException
     */
    <T> T map(Object src, Class<T> targetClass) throws MappingException;

    /**
     * 映射对象至目标对象
     * @param src
     * @param target
     */
    void map(Object src, Object target) throws MappingException;

}
