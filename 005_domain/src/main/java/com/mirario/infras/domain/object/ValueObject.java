/*
 * Marker interface with no methods; Association implements it.
 */
package com.mirario.infras.domain.object;

public interface ValueObject {
}
