/*
 * Abstract type that adds the Serializable marker to Base without new members.
 */
package model.base;

import java.io.Serializable;

public abstract class SerializableBase extends Base implements Serializable {

}
