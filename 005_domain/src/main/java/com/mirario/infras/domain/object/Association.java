/*
 * Base value object holding one serializable identifier, stored as given and never changed
 * afterwards.
 */
package com.mirario.infras.domain.object;

import java.io.Serializable;

public abstract class Association<ID extends Serializable> implements ValueObject, Serializable {
	private final ID id;

	public Association(ID id) {
        this.id = id;
	}

	public ID getId() {
		return id;
	}
}
