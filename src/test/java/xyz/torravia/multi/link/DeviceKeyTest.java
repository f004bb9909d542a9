/*
 * Tests DeviceKey's file storage, signing and key-id rules. A created key reloads from the same
 * file with the same public key, and its base64url signature verifies with TestWeb.verify. A key
 * file that cannot be read fails as DEVICE_KEY, and only ids accepted by validId can be bound.
 */
package xyz.torravia.multi.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceKeyTest {

    @Test
    void keyPersistsPrivatelyAndSignsVerifiably(@TempDir Path dir) throws Exception {
        // The keys/ parent directory does not exist yet, so loadOrCreate must create it.
        Path file = dir.resolve("keys/device.key");
        DeviceKey created = DeviceKey.loadOrCreate(file);
        assertNull(created.keyId());
        // Permissions are checked only where the filesystem supports POSIX attributes.
        if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
            assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
        }

        DeviceKey loaded = DeviceKey.loadOrCreate(file);
        assertEquals(created.publicKey(), loaded.publicKey());
        String signature = loaded.signBase64Url("hello".getBytes(StandardCharsets.UTF_8));
        // The URL-safe base64 alphabet with no padding characters.
        assertTrue(signature.matches("[A-Za-z0-9_-]+"));
        assertTrue(TestWeb.verify(created.publicKey(), "hello", signature));
    }

    @Test
    void unusableKeyFileIsADeviceKeyFailure(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("device.key");
        // The private key value is not valid base64, so loading must fail.
        Files.write(file, "algorithm=Ed25519\npublicKey=abc\nprivateKey=%%%\n".getBytes(StandardCharsets.UTF_8));
        LinkException e = assertThrows(LinkException.class, () -> DeviceKey.loadOrCreate(file));
        assertEquals(LinkException.Kind.DEVICE_KEY, e.kind());
    }

    @Test
    void onlyUrlSafeIdsUpTo100CharsAreBound(@TempDir Path dir) throws Exception {
        assertEquals("dk_1-A", DeviceKey.validId("dk_1-A"));
        // Null, empty, a space, a slash, non-ASCII letters and 101 characters are all rejected.
        for (String bad : new String[]{null, "", "a b", "dk/1", "khóa", "x".repeat(101)}) {
            assertNull(DeviceKey.validId(bad), String.valueOf(bad));
        }
        DeviceKey key = DeviceKey.loadOrCreate(dir.resolve("device.key"));
        key.bindKeyId("dk_1");
        // A rejected bind leaves the earlier id in place.
        assertThrows(IllegalArgumentException.class, () -> key.bindKeyId("dk 2"));
        assertEquals("dk_1", key.keyId());
    }
}
