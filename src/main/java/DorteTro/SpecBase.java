package DorteTro;

import java.math.BigInteger;

/**
 * A parameter spec: a value and a size in bits.
 */
class SpecBase {
    private BigInteger value;
    private int size;

    protected static BigInteger fromLong(long value) {
        return BigInteger.valueOf(value);
    }

    protected void setValue(BigInteger value) {
        this.value = value;
    }

    protected void setSize(int size) {
        this.size = size;
    }
}
