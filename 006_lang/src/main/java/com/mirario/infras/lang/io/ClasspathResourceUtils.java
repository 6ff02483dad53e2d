/*
 * Resolves classpath locations through Spring's PathMatchingResourcePatternResolver, building a
 * new resolver on each call, and reads single resources into strings. getContent and
 * getContentSafely both go through getResource, while getResources returns every match for a path
 * or pattern.
 */
package com.mirario.infras.lang.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 依赖 Spring
 *
 * @see org.springframework.core.io.Resource
 */
public abstract class ClasspathResourceUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClasspathResourceUtils.class);

    private ClasspathResourceUtils() {
    }

    /**
     * The "classpath:" prefix yields one Resource without checking that it exists, so a missing
     * path shows up only when its stream is opened.
     */
    public static Resource getResource(String resourcePath) {
        PathMatchingResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver();
        return resourceResolver.getResource("classpath:" + resourcePath);
    }

    public static String getContent(String resourcePath) throws IOException {
        Resource resource = getResource(resourcePath);
        // The reader decodes with the platform default charset, and try-with-resources closes it
        // and the underlying stream even when reading fails.
        try (
            InputStreamReader reader = new InputStreamReader(resource.getInputStream())) {
            return IOUtils.toString(reader);
        }
    }

    /**
     * Only a FileNotFoundException, which a missing classpath resource raises on open, is logged
     * and turned into null; any other IOException still propagates.
     */
    public static String getContentSafely(String resourcePath) throws IOException {
        try {
            return getContent(resourcePath);
        } catch (FileNotFoundException e) {
            LOGGER.warn("Resource not found", e);
        }

        return null;
    }

    /**
     * "classpath*:" collects matches from every classpath root and allows Ant-style wildcards, so
     * the array may hold several entries or none.
     */
    public static Resource[] getResources(String resourcePath) throws IOException {
        PathMatchingResourcePatternResolver resourceResolver = new PathMatchingResourcePatternResolver();
        return resourceResolver.getResources("classpath*:" + resourcePath);
    }

}
