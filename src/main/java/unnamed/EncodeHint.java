package unnamed;

/**
 * Keys for the optional hints map of Writer.encode. Which keys are honored is up to each encoder.
 */
public enum EncodeHint {

	/**
	 * Specifies what degree of error correction to use.
	 */
	ERROR_CORRECTION,

	/**
	 * Specifies what character encoding to use where applicable.
	 */
	CHARACTER_SET,

	/**
	 * Specifies if and how strictly to conform to the DataMatrix shape specification.
	 */
	DATA_MATRIX_SHAPE,

	/**
	 * Specifies minimal dimensions of rendered image.
	 * 
	 * @see #MAX_SIZE
	 */
	MIN_SIZE,

	/**
	 * Specifies maximum dimensions of rendered image.
	 * 
	 * @see #MIN_SIZE
	 */
	MAX_SIZE,

	/**
	 * Specifies margin to use when generating the barcode.
	 */
	MARGIN,

	PDF417_COMPACT,

	PDF417_COMPACTION,

	/**
	 * Specifies dimensions for the PDF417.
	 */
	PDF417_DIMENSIONS,

	AZTEC_LAYERS;
}
