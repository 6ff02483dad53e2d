/*
 * Marker interface for the types that operation guards can check.
 */
package com.mirario.infras.domain.object;

public interface Command {

}
