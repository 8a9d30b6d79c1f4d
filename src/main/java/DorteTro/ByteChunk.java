package DorteTro;

/**
 * A byte buffer with an offset into it that starts at zero.
 */
class ByteChunk {

	/** Buffer holding the data */
	byte[] bytes;
	int offset = 0;
}
