package unnamed;

/**
 * <p>
 * This class contains utility methods for performing mathematical operations over the Galois Fields. Operations use a given
 * primitive polynomial in calculations.
 * </p>
 * <p/>
 * 
 * @see GfPoly
 */
public final class GaloisField {
	/**
	 * size must be a power of two, because reduction below masks with size - 1.
	 */
	public static final GaloisField AZTEC_DATA_12 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
	public static final GaloisField AZTEC_DATA_10 = new GaloisField(0x409, 1024, 1); // x^10 + x^3 + 1
	public static final GaloisField AZTEC_DATA_6 = new GaloisField(0x43, 64, 1); // x^6 + x + 1
	public static final GaloisField AZTEC_PARAM = new GaloisField(0x13, 16, 1); // x^4 + x + 1
	public static final GaloisField QR_CODE_FIELD_256 = new GaloisField(0x11d, 256, 0); // x^8 + x^4 + x^3 + x^2 + 1
	public static final GaloisField DATA_MATRIX_FIELD_256 = new GaloisField(0x12d, 256, 1); // x^8 + x^5 + x^3 + x^2 + 1
	public static final GaloisField AZTEC_DATA_8 = DATA_MATRIX_FIELD_256;
	public static final GaloisField MAXICODE_FIELD_64 = AZTEC_DATA_6;

	private final int size;
	private final int primitive;
	private final int generatorBase;
	private final int[] expTable;
	private final int[] logTable;
	private final GfPoly zero;
	private final GfPoly one;

	/**
	 * Create a representation of GF(size) using the given primitive polynomial.
	 * 
	 * @param primitive
	 *            irreducible polynomial whose coefficients are represented by the bits of an int, where the
	 *            least-significant bit represents the constant coefficient
	 * @param size
	 *            the size of the field
	 * @param b
	 *            the factor b in the generator polynomial can be 0- or 1-based (g(x) = (x+a^b)(x+a^(b+1))...
	 *            (x+a^(b+2t-1))). In most cases it should be 1, but for QR code it is 0.
	 */
	public GaloisField(int primitive, int size, int b) {
		this.primitive = primitive;
		this.size = size;
		this.generatorBase = b;

		expTable = new int[size];
		logTable = new int[size];
		// Fills expTable[i] with alpha^i, taking alpha = 2.
		int x = 1;
		for (int i = 0; i < size; i++) {
			expTable[i] = x;
			x *= 2; // we're assuming the generator alpha is 2
			// Reduces once the value reaches the field degree. In GF(16) with 0x13, 8 * 2 = 16,
			// then 16 ^ 0x13 = 3, so alpha^4 = 3.
			if (x >= size) {
				x ^= primitive;
				x &= size - 1;
			}
		}
		// Stops at size - 2, because expTable[size - 1] wraps back to 1 and would overwrite
		// logTable[1] = 0.
		for (int i = 0; i < size - 1; i++) {
			logTable[expTable[i]] = i;
		}
		// logTable[0] == 0 but this should never be used
		zero = new GfPoly(this, new int[] { 0 });
		one = new GfPoly(this, new int[] { 1 });
	}

	int exp(int a) {
		// No range check; a must be in 0 to size - 1.
		return expTable[a];
	}

	GfPoly getZero() {
		return zero;
	}

	GfPoly buildPolynomial(int degree, int coefficient) {
		if (degree < 0) {
			throw new IllegalArgumentException();
		}
		// A zero coefficient returns the shared zero polynomial whatever the degree.
		if (coefficient == 0) {
			return zero;
		}
		int[] coefficients = new int[degree + 1];
		coefficients[0] = coefficient;
		return new GfPoly(this, coefficients);
	}

	public int getGeneratorBase() {
		return generatorBase;
	}

	int log(int a) {
		if (a == 0) {
			throw new IllegalArgumentException();
		}
		return logTable[a];
	}

	int inverse(int a) {
		if (a == 0) {
			throw new ArithmeticException();
		}
		// The inverse is alpha^(size - 1 - log a). For a = 1 that gives expTable[size - 1] = 1.
		return expTable[size - logTable[a] - 1];
	}

	int multiply(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		// Exponents are reduced mod size - 1, since alpha^(size - 1) = 1.
		return expTable[(logTable[a] + logTable[b]) % (size - 1)];
	}

	static int add(int a, int b) {
		// In characteristic 2, addition and subtraction are both XOR.
		return a ^ b;
	}

	@Override
	public String toString() {
		return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
	}
}
