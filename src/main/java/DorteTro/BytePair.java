/*
 * Groups two byte arrays in public mutable fields, with no behavior of its own.
 */
package DorteTro;

class BytePair {
    public byte[] firstBytes;
    public byte[] secondBytes;
}
