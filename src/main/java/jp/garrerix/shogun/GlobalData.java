/*
 * Serializes only flags.global, as an int length followed by that many bitset bytes, and loadBeta
 * reads the same two parts in the same order; kidoku is not part of this stream.
 */
package jp.garrerix.shogun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

/**
 * The data kept across all save slots: the global flags.
 */
class GlobalData {
    Flags flags = new Flags();

    byte[] saveBeta() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] b = flags.global.toByteArray();
        out.writeInt(b.length);
        out.write(b);
        return bytes.toByteArray();
    }

    void loadBeta(Avg _avg, byte[] _data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(_data));
        // The stored length sizes the buffer, and readFully throws EOFException if fewer bytes
        // follow.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        flags.global = BitSet.valueOf(b);
    }
}
