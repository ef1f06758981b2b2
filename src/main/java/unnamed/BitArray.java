package unnamed;

import java.util.Arrays;

/**
 * A simple, fast array of bits, represented compactly by an array of ints internally.
 * 
 */
public final class BitArray implements Cloneable {

	private int[] bits;
	/**
	 * Number of bits in use. The backing array may hold more, rounded up to whole ints.
	 */
	private int size;

	public BitArray() {
		this.size = 0;
		this.bits = new int[1];
	}

	public BitArray(int size) {
		this.size = size;
		this.bits = makeArray(size);
	}

	BitArray(int[] bits, int size) {
		this.bits = bits;
		this.size = size;
	}

	// Ensure that the internal array is large enough to hold 'size' bits.
	private void ensureCapacity(int size) {
		// Grows to exactly the requested size, so appending one bit at a time reallocates once per
		// 32 bits.
		if (size > bits.length * 32) {
			int[] newBits = makeArray(size);
			System.arraycopy(bits, 0, newBits, 0, bits.length);
			bits = newBits;
		}
	}

	// Calculates the size of a int[] needed to hold bits bits.
	private static int[] makeArray(int bits) {
		// Rounds up to whole ints: 33 bits need 2 ints.
		return new int[(bits + 31) / 32];
	}

	public int getSize() {
		return size;
	}

	/**
	 * Appends the least-significant bits, from value, in order from most-significant to least-significant.
	 * For example, appending 6 bits from 0x000001E will append the bits 0, 1, 1, 1, 1, 0 in that order.
	 * 
	 * @param value
	 *            {@code int} containing bits to append
	 * @param numBits
	 *            bits from value to append
	 */
	public void appendBits(int value, int numBits) {
		if (numBits < 0 || numBits > 32) {
			throw new IllegalArgumentException("Num bits must be between 0 and 32");
		}
		// Capacity is reserved once so the loop below does not grow the array repeatedly.
		ensureCapacity(size + numBits);
		for (int numBitsLeft = numBits; numBitsLeft > 0; numBitsLeft--) {
			// Bits go most-significant first: 6 bits of 0x1E append 0,1,1,1,1,0.
			appendBit(((value >> (numBitsLeft - 1)) & 0x01) == 1);
		}
	}

	public void toBytes(int bitOffset, byte[] array, int offset, int numBytes) {
		for (int i = 0; i < numBytes; i++) {
			int theByte = 0;
			for (int j = 0; j < 8; j++) {
				// Each output byte is packed most-significant bit first. Reads past size are not
				// checked against size.
				if (get(bitOffset)) {
					theByte |= 1 << (7 - j);
				}
				bitOffset++;
			}
			array[offset + i] = (byte) theByte;
		}
	}

	/**
	 * @param other
	 *            {@link BitArray} to append
	 */
	public void appendBitArray(BitArray other) {
		int otherSize = other.size;
		ensureCapacity(size + otherSize);
		for (int i = 0; i < otherSize; i++) {
			appendBit(other.get(i));
		}
	}

	public void appendBit(boolean bit) {
		ensureCapacity(size + 1);
		if (bit) {
			// Bit i is stored at bit (i mod 32) of bits[i / 32], low bit first; for example, bit
			// 33 is bit 1 of bits[1].
			bits[size / 32] |= 1 << (size & 0x1F);
		}
		size++;
	}

	/**
	 * @param i
	 *            bit to get
	 * @return true iff bit i is set
	 */
	public boolean get(int i) {
		// No check against size; only indexes past the array's capacity throw
		// ArrayIndexOutOfBoundsException.
		return (bits[i / 32] & (1 << (i & 0x1F))) != 0;
	}

	/**
	 * @return number of bytes needed to represent the array of bits
	 */
	public int getSizeInBytes() {
		// Rounds up to whole bytes: 9 bits need 2 bytes.
		return (size + 7) / 8;
	}

	/**
	 * XOR two BitArrays
	 * 
	 * @param other
	 *            A BitArray
	 */
	public void xor(BitArray other) {
		// Compares backing array lengths, not size, so arrays of different size but equal capacity
		// are accepted.
		if (bits.length != other.bits.length) {
			throw new IllegalArgumentException("Sizes don't match");
		}
		for (int i = 0; i < bits.length; i++) {
			bits[i] ^= other.bits[i];
		}
	}

	public BitArray copy() {
		return new BitArray(bits.clone(), size);
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof BitArray) {
			BitArray other = (BitArray) o;
			// Compares the whole backing array, so equal bits with different capacity compare
			// unequal.
			result = size == other.size && Arrays.equals(bits, other.bits);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return size * 31 + Arrays.hashCode(bits);
	}

	/**
	 * @return a String representation of the bits
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(size);
		for (int i = 0; i < size; i++) {
			// A space goes before every group of 8 bits, including the first.
			if ((i & 0x07) == 0) {
				result.append(' ');
			}
			result.append(get(i) ? 'X' : '.');
		}
		return result.toString();
	}

}
