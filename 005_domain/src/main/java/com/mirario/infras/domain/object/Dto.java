/*
 * Marker for Dto types, requiring each of them to be Serializable.
 */
package com.mirario.infras.domain.object;

import java.io.Serializable;

public interface Dto extends Serializable {
}
