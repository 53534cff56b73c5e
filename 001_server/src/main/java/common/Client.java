package common;

import java.io.Serializable;

/**
 * A client as the other clients see it: its id and its unique name.
 */
public class Client implements Serializable {

	/** the id the server gave */
	public final int id;
	/** the unique name the server gave */
	public final String name;

	/**
	 * Creates a client description.
	 * @param id the id
	 * @param name the unique name
	 */
	public Client(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
