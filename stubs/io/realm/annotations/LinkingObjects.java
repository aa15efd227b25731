// Stand-in for Realm Java (io.realm.annotations.LinkingObjects): marks a RealmResults field that
// the in-memory store fills with the stored objects whose field {@code value()} links to the owner.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    /** Name of the to-one or list field, in the linking class, that points at the owner. */
    String value();
}
