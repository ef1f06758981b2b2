package unnamed;

/**
 * A polynomial over a GaloisField; coefficients run from the highest degree down.
 */
final class GfPoly {

	private final GaloisField field;
	private final int[] coefficients;

	GfPoly(GaloisField field, int[] coefficients) {
		this.field = field;
		this.coefficients = coefficients;
	}
}
