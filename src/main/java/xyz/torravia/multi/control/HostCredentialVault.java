/*
 * Stores, loads and removes passwords by key. Listing keys is optional and defaults to an empty
 * list.
 */
package xyz.torravia.multi.control;

import java.util.Collections;
import java.util.List;

public interface HostCredentialVault {
    String load(String key);

    void store(String key, String password);

    void remove(String key);

    default List<String> accountKeys() {
        return Collections.emptyList();
    }
}
