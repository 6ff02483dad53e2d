/*
 * Marker for Dto subtypes; inherits the Serializable requirement through Dto.
 */
package com.mirario.infras.domain.object;

public interface ViewModel extends Dto {
}
