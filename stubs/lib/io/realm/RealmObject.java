// Stand-in for Realm Java's RealmObject (see Realm.java): the base of the classes Realm stores.
package io.realm;

public abstract class RealmObject {
}
