/*
 * Stand-in for androidx.core.util.Consumer: the real interface ships only inside the androidx.core
 * AAR, which a plain Maven build cannot put on the compile classpath. Same name, same one method.
 */
package androidx.core.util;

public interface Consumer<T> {
    void accept(T t);
}
