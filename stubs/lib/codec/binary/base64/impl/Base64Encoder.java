// Stand-in for an outside Base64 library that no registry serves; only the member CommonUtils calls.
package lib.codec.binary.base64.impl;

public final class Base64Encoder {
	private Base64Encoder() {}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
