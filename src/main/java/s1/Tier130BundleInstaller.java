/*
 * Brings the locally stored assets for one zoom level into line with a resource contract and then
 * marks that zoom ready in the store. install first reads and checks each stored asset, filling a
 * per-index validity array that installBundle or repairMissing then completes. When nothing is
 * valid, the whole bundle stream is read in contract order; when only some assets are valid, just
 * the missing ones are fetched one by one. Every asset, whether it comes from the store, the
 * bundle or a single download, must match the contract's byte length, PNG dimensions and SHA-256
 * hex hash. Progress goes to the optional listener as a count out of the contract's asset count.
 */
package s1;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs a whole zoom bundle, or verifies and repairs a partially installed
 * one asset by asset.
 */
public final class Tier130BundleInstaller {
	/**
	 * Result codes of install: READY is the only positive one, and the negative codes separate
	 * source, bundle content and storage failures.
	 */
	public static final int READY = 1;
	public static final int SOURCE_FAILURE = -1;
	public static final int INVALID_BUNDLE = -2;
	public static final int STORAGE_FAILURE = -3;

	private final int zoom;
	private final Tier130ResourceStore store;
	private final Tier130ResourceSource source;
	private final Tier130InstallListener listener;
	private final Tier130ResourceContract contract;

	public Tier130BundleInstaller(int zoom, Tier130ResourceStore store, Tier130ResourceSource source,
			Tier130InstallListener listener) {
		this(zoom, store, source, listener, null);
	}

	public Tier130BundleInstaller(int zoom, Tier130ResourceStore store, Tier130ResourceSource source,
			Tier130InstallListener listener, Tier130ResourceContract contract) {
		this.zoom = Tier130ResourceManifest.normalizeZoom(zoom);
		this.store = store;
		this.source = source;
		this.listener = listener;
		// A null contract falls back to the shared generated contract, which is what the
		// four-argument constructor relies on.
		this.contract = contract != null ? contract : GENERATED_CONTRACT;
	}

	public int install() {
		if (store == null || source == null) return SOURCE_FAILURE;
		boolean[] valid = new boolean[contract.assetCount()];
		int validCount = inspectLocal(valid);
		progress(validCount);
		// This is checked before the zero case, so a contract with no assets is marked ready
		// without opening any source.
		if (validCount == contract.assetCount()) {
			return store.markReady(zoom) ? READY : STORAGE_FAILURE;
		}
		// If nothing is usable locally, the single bundle is fetched; otherwise only the assets
		// still marked invalid are fetched.
		if (validCount == 0) {
			return installBundle(valid);
		}
		return repairMissing(valid);
	}

	private int inspectLocal(boolean[] valid) {
		int count = 0;
		for (int i = 0; i < valid.length; i++) {
			int id = contract.idAt(i);
			byte[] data = store.read(zoom, id);
			if (matches(id, data)) {
				valid[i] = true;
				count++;
			}
		}
		return count;
	}

	private int installBundle(boolean[] valid) {
		InputStream input;
		try {
			input = source.openBundle(zoom);
		} catch (Exception e) {
			return SOURCE_FAILURE;
		}
		if (input == null) return SOURCE_FAILURE;
		try {
			DataInputStream data = new DataInputStream(input);
			// Header: magic, format version, zoom, asset count.
			if (data.readInt() != 1412510512
					|| data.readInt() != 1
					|| data.readInt() != zoom
					|| data.readInt() != contract.assetCount()) {
				return INVALID_BUNDLE;
			}
			// Entries must follow the contract order exactly, each with the contract's id and byte
			// length, before its payload is read. One mismatch rejects the rest, and assets
			// already persisted stay written.
			for (int i = 0; i < contract.assetCount(); i++) {
				int id = data.readInt();
				int bytes = data.readInt();
				if (id != contract.idAt(i) || bytes != contract.expectedBytes(id, zoom)) return INVALID_BUNDLE;
				byte[] payload = new byte[bytes];
				readFully(data, payload);
				if (!matches(id, payload)) return INVALID_BUNDLE;
				if (!persist(id, payload)) return STORAGE_FAILURE;
				valid[i] = true;
				progress(i + 1);
			}
			// Any byte after the last asset makes the bundle invalid even though every asset was
			// stored, so the zoom is not marked ready.
			if (data.read() != -1) return INVALID_BUNDLE;
		} catch (IOException e) {
			return INVALID_BUNDLE;
		} catch (Exception e) {
			return INVALID_BUNDLE;
		} finally {
			close(input);
		}
		return allReady(valid) && store.markReady(zoom) ? READY : STORAGE_FAILURE;
	}

	private int repairMissing(boolean[] valid) {
		for (int i = 0; i < valid.length; i++) {
			if (valid[i]) continue;
			int id = contract.idAt(i);
			InputStream input;
			try {
				input = source.openAsset(zoom, id);
			} catch (Exception e) {
				return SOURCE_FAILURE;
			}
			try {
				// readAsset demands exactly the contract's byte length with nothing after it. A
				// null stream or a non-positive expected length also ends as INVALID_BUNDLE
				// through its IOException.
				byte[] data = readAsset(input, contract.expectedBytes(id, zoom));
				if (!matches(id, data)) return INVALID_BUNDLE;
				if (!persist(id, data)) return STORAGE_FAILURE;
				valid[i] = true;
				// This reports the running total, including assets already valid locally, so
				// progress continues from install's first report instead of restarting at one.
				progress(countValid(valid));
			} catch (IOException e) {
				return INVALID_BUNDLE;
			} finally {
				close(input);
			}
		}
		return allReady(valid) && store.markReady(zoom) ? READY : STORAGE_FAILURE;
	}

	private static byte[] readAsset(InputStream input, int expectedBytes) throws IOException {
		if (input == null || expectedBytes <= 0) throw new IOException("missing asset");
		byte[] data = new byte[expectedBytes];
		readFully(input, data);
		if (input.read() != -1) throw new IOException("asset has trailing bytes");
		return data;
	}

	/**
	 * Reads until the array is full. A read returning 0 falls back to a single-byte read, which
	 * either adds a byte or reports end of stream, and end of stream before the array is full
	 * throws.
	 */
	private static void readFully(InputStream input, byte[] destination) throws IOException {
		int offset = 0;
		while (offset < destination.length) {
			int read = input.read(destination, offset, destination.length - offset);
			if (read < 0) throw new IOException("truncated resource");
			if (read == 0) {
				int next = input.read();
				if (next < 0) throw new IOException("truncated resource");
				destination[offset++] = (byte) next;
				continue;
			}
			offset += read;
		}
	}

	/**
	 * Checks the length, then the dimensions from pngDimensions, then the hex SHA-256 against the
	 * contract. Null data, unreadable dimensions or a null expected hash all fail.
	 */
	private boolean matches(int id, byte[] data, int expectedZoom) {
		if (data == null || data.length != contract.expectedBytes(id, expectedZoom)) return false;
		int[] size = Tier130SkillCache.pngDimensions(data);
		if (size == null || size[0] != contract.expectedWidth(id, expectedZoom)
				|| size[1] != contract.expectedHeight(id, expectedZoom)) return false;
		String expected = contract.expectedHash(id, expectedZoom);
		return expected != null && expected.equals(Tier130Sha256.hex(Tier130Sha256.digest(data)));
	}

	private boolean matches(int id, byte[] data) {
		return matches(id, data, zoom);
	}

	private boolean persist(int id, byte[] data) {
		// The written bytes are read back and verified again, so a store that accepts a write but
		// returns different or missing data counts as a storage failure.
		return store.write(zoom, id, data) && matches(id, store.read(zoom, id));
	}

	private static boolean allReady(boolean[] values) {
		for (int i = 0; i < values.length; i++) if (!values[i]) return false;
		return true;
	}

	private static int countValid(boolean[] values) {
		int count = 0;
		for (int i = 0; i < values.length; i++) if (values[i]) count++;
		return count;
	}

	private void progress(int done) {
		if (listener != null) listener.onProgress(done, contract.assetCount());
	}

	private static final Tier130ResourceContract GENERATED_CONTRACT = new Tier130GeneratedContract();

	/**
	 * Close errors are ignored, so they cannot replace the result code already chosen.
	 */
	private static void close(InputStream input) {
		if (input == null) return;
		try {
			input.close();
		} catch (Exception ignored) {
		}
	}
}
