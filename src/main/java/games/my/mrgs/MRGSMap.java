/*
 * A HashMap from string keys to any values, used as the message type of transfer delegates.
 */
package games.my.mrgs;

import java.util.HashMap;

public class MRGSMap extends HashMap<String, Object> {
}
