/*
 * Master key provider whose loadOrCreate always fails with an IOException, reporting that no
 * supported key store exists.
 */
package xyz.torravia.multi.vault;

import java.io.IOException;

final class UnavailableMasterKey implements MasterKeyProvider {
    UnavailableMasterKey() {
    }

    @Override
    public byte[] loadOrCreate() throws IOException {
        throw new IOException("no supported operating-system key store");
    }
}
