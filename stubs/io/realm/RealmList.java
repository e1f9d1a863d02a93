// Stand-in for Realm Java (io.realm), whose native core is built for Android devices only.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
