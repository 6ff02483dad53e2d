/*
 * Marker tied by its type parameter to a RootEntity type; declares no methods.
 */
package com.mirario.infras.domain.object;

public interface Entity<R extends RootEntity> {
}
