/*
 * Marks a type as both a Command and a serializable Dto.
 */
package com.mirario.infras.domain.object;

public interface CommandDto extends Command, Dto {

}
