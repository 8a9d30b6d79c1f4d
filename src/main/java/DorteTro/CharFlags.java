package DorteTro;

/**
 * A class for pairing a character and its flags together.
 */
class CharFlags {

	private boolean negated;
	private boolean optional;
	private char ch;

	/**
	 * Argument order is char, negated, optional; swapping the two booleans still compiles.
	 */
	public CharFlags(char c, boolean negated,
			boolean optional) {
		this.ch = c;
		this.optional = optional;
		this.negated = negated;
	}

	public char getChar() {
		return this.ch;
	}

	public boolean isOptional() {
		return this.optional;
	}

	public boolean isNegated() {
		return this.negated;
	}
}
