package unnamed;

/**
 * A 2D matrix of bits as returned by Writer.encode; get(x, y) is true for a dark module.
 */
public final class BitMatrix {

	private final com.google.zxing.common.BitMatrix bits;

	BitMatrix(com.google.zxing.common.BitMatrix bits) {
		this.bits = bits;
	}

	public int getWidth() {
		return bits.getWidth();
	}

	public int getHeight() {
		return bits.getHeight();
	}

	public boolean get(int x, int y) {
		return bits.get(x, y);
	}
}
