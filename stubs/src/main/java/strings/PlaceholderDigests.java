package strings;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Stand-in: the program names digest algorithms by hidden strings, which read as placeholders
 * here. This provider, installed by stubs/placeholder.security through stubs/jvm.options, answers
 * every placeholder name with SHA-256.
 */
public class PlaceholderDigests extends Provider {
	private static final String TYPE = "MessageDigest";

	public PlaceholderDigests() {
		super("PlaceholderDigests", 1.0, "Placeholder digest names");
	}

	public Service getService(String type, String algorithm) {
		if (!TYPE.equals(type) || !Placeholder.isPlaceholder(algorithm)) {
			return super.getService(type, algorithm);
		}
		return new Service(this, type, algorithm, Sha256.class.getName(), null, null) {
			public Object newInstance(Object parameter) {
				return new Sha256();
			}
		};
	}

	/** The one digest behind every placeholder name. */
	static class Sha256 extends MessageDigestSpi {
		private final MessageDigest digest;

		Sha256() {
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		protected void engineUpdate(byte input) {
			digest.update(input);
		}

		protected void engineUpdate(byte[] input, int offset, int len) {
			digest.update(input, offset, len);
		}

		protected byte[] engineDigest() {
			return digest.digest();
		}

		protected void engineReset() {
			digest.reset();
		}
	}
}
