package model.base;

import database2.DatabaseMigrations;

/**
 * The constructor below always throws, so no subclass instance can be created.
 */
public abstract class Base extends DatabaseMigrations {

	public Base() {
		super();
		// Always throws a NullPointerException.
		throw null;
	}

}
