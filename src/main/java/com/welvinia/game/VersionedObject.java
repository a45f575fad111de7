/*
 * Gives subclasses a public version counter and a dirty flag.
 */
package com.welvinia.game;

public abstract class VersionedObject {
    public long version = 0;
    public boolean dirty;
}
