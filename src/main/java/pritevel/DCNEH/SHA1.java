package pritevel.DCNEH;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest as lower-case hex or as standard Base64 (with padding). Plain JDK only.
 */
public class SHA1 {

	public String getDigestOfString(byte[] input) {
		return AES.toHex(digest(input));
	}

	public String getDigestOfBase64(byte[] input) {
		return java.util.Base64.getEncoder().encodeToString(digest(input));
	}

	private byte[] digest(byte[] input) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
