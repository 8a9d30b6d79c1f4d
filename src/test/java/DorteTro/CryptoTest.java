/*
 * Checks the crypto classes against the JDK or known test vectors: RSA encryption, streaming and
 * signatures through RsaCryptoProvider with keys held in KeyConfig, MacHash against
 * javax.crypto.Mac, BcfipsDigestInitializer against MessageDigest, CAST-128 through
 * BlockCipherState, Salsa20 through BlockStreamCipher, and the rule for when SizedBuffer resets
 * its buffers.
 */
package DorteTro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoTest {
    private static final HexFormat HEX = HexFormat.of();
    private final byte[] data = "attached file".getBytes(StandardCharsets.UTF_8);

    @Test
    void rsaRoundTripAndSignatures() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyConfig config = new KeyConfig();
        // Keys are looked up by name, so every call below passes "server"; a name with no key pair
        // makes signBlock throw, as the last assertion shows.
        config.setKeyPair("server", generator.generateKeyPair());
        RsaCryptoProvider rsa = new RsaCryptoProvider();
        rsa.setConfig(config);

        byte[] sealed = rsa.encryptBlock(data, true, null, null, "server");
        assertArrayEquals(data, rsa.decryptBlock(sealed, false, null, null, "server"));
        byte[] long_ = new byte[300];
        byte[] streamed = rsa.encryptStream(new ByteArrayInputStream(long_), "server", true, 1);
        // A 1024-bit key gives 128-byte ciphertext blocks, and the 300 input bytes need three of
        // them.
        assertEquals(3 * 128, streamed.length);

        byte[] signature = rsa.signBlock(data, "SHA256", true, "server", 1);
        assertTrue(rsa.verifyBlock(signature, data, "SHA256", true, "server", 1, false));
        // Changed data makes verification return false rather than throw.
        assertFalse(rsa.verifyBlock(signature, "changed".getBytes(), "SHA256", true, "server", 1, true));
        assertTrue(rsa.verifyStream(signature, new ByteArrayInputStream(data), "server", true, 1));
        assertThrows(CryptoException.class, () -> rsa.signBlock(data, "SHA256", true, "other", 1));
    }

    @Test
    void macMatchesJdkAndLocksKey() throws Exception {
        byte[] key = "secret".getBytes(StandardCharsets.UTF_8);
        MacHash mac = new MacHash("HmacSHA256");
        assertEquals(256, mac.digestBits);
        mac.setKey(key);
        mac.update(data, 0, data.length);
        // Once update has fed data, the key is locked until doFinal; the setKey after doFinal
        // succeeds again.
        assertThrows(CryptoException.class, () -> mac.setKey(key));
        Mac jdk = Mac.getInstance("HmacSHA256");
        jdk.init(new SecretKeySpec(key, "HmacSHA256"));
        assertArrayEquals(jdk.doFinal(data), mac.doFinal());
        mac.setKey(key);
        // An unknown algorithm name fails at construction.
        assertThrows(CryptoException.class, () -> new MacHash("nosuchmac"));
    }

    @Test
    void digestInitializerGivesWorkingDigest() throws Exception {
        BcfipsDigestInitializer initializer = new BcfipsDigestInitializer();
        initializer.initProvider("SHA-256");
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), initializer.provider.getDigest().digest(data));
        // An unknown digest name fails at initProvider with ProviderSetupException.
        assertThrows(ProviderSetupException.class, () -> initializer.initProvider("NO-SUCH-DIGEST"));
    }

    @Test
    void cast128MatchesRfc2144AndPads() throws Exception {
        byte[] plain = HEX.parseHex("0123456789abcdef");
        // The anonymous subclass clears padded in its initializer, so the 8-byte vector comes back
        // as exactly 8 bytes; the 16-byte and 5-byte keys cover a full and a short key length.
        assertEquals("238b4fe5847e44b2", HEX.formatHex(new BlockCipherState(
                HEX.parseHex("0123456712345678234567893456789a"), plain, 0, 8, 3) {{ padded = false; }}.run()));
        assertEquals("7ac816d16e9b302e", HEX.formatHex(new BlockCipherState(
                HEX.parseHex("0123456712"), plain, 0, 8, 3) {{ padded = false; }}.run()));
        byte[] key = HEX.parseHex("0123456712345678");
        // With padding left on, the 13 bytes of data round up to 16, two 8-byte blocks; mode 3
        // encrypts and mode 1 decrypts, as the round trip shows.
        byte[] sealed = new BlockCipherState(key, data, 0, data.length, 3).run();
        assertEquals(16, sealed.length);
        assertArrayEquals(data, new BlockCipherState(key, sealed, 0, sealed.length, 1).run());
    }

    @Test
    void salsa20MatchesPublishedVectorAndRoundTrips() throws Exception {
        byte[] key = new byte[32];
        key[0] = (byte) 0x80;
        // The keystream is read by processing 64 zero bytes with 20 rounds, a zero nonce and a key
        // whose only nonzero byte is the first.
        byte[] stream = new BlockStreamCipher(key, new byte[8], 20, 64, 0).process(new byte[64]);
        assertEquals("e3be8fdd8beca2e3ea8ef9475b29a6e7003951e1097a5c38d23b7a5fad9f6844"
                + "b22c97559e2723c7cbbd3fe4fc8d9a0744652a83e72a9c461876af4d7ef1a117", HEX.formatHex(stream));
        byte[] nonce = HEX.parseHex("0102030405060708");
        byte[] text = new byte[150];
        // Running the same 12-round cipher again restores the 150 bytes, which span three 64-byte
        // blocks, the last one partial.
        byte[] sealed = new BlockStreamCipher(key, nonce, 12, 64, 0).process(text);
        assertArrayEquals(text, new BlockStreamCipher(key, nonce, 12, 64, 0).process(sealed));
    }

    @Test
    void sizedBufferResetsOnlyForInvalidSize() throws Exception {
        SizedBuffer sized = new SizedBuffer() {};
        CipherBuffer buffer = new CipherBuffer(16);
        buffer.data[0] = 7;
        buffer.length = 16;
        sized.buffers = new CipherBuffer[]{buffer};
        // A block size of 8 leaves the 16-byte content intact, while 5 clears the length and
        // zeroes the data; blockSize is stored in both cases.
        sized.setBlockSize(8);
        assertEquals(16, buffer.length);
        sized.setBlockSize(5);
        assertEquals(0, buffer.length);
        assertEquals(0, buffer.data[0]);
        assertEquals(5, sized.blockSize);
    }
}
