// Stand-in for Realm Java (io.realm), whose native core is built for Android devices only.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
