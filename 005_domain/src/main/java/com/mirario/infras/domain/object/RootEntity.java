/*
 * Type whose serializable identifier can be both read and replaced.
 */
package com.mirario.infras.domain.object;

import java.io.Serializable;

public interface RootEntity<ID extends Serializable> {
    ID getId();
    void setId(ID id);
}
