// Stand-in for the Paper API: the type of a value in a persistent data container.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<String, String> STRING = new PersistentDataType<>() { };
}
