// Stand-in for Realm Java (io.realm): the stand-in store keeps no schema, so nothing migrates.
package io.realm;

public class DynamicRealm {
}
