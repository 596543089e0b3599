/*
 * Holds one slot's script title and message and writes them as two modified-UTF-8 strings, which
 * loadBeta reads back in the same order. clone copies both strings into a new LocalData, so a
 * loaded copy and the live data never share a Script object.
 */
package jp.garrerix.shogun;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The state that one save slot holds.
 */
class LocalData {
    static class Script {
        String saveTitle = "";
        String message = "";

        String getSaveTitle() {
            return saveTitle;
        }

        String getMessage() {
            return message;
        }
    }

    Script script = new Script();

    byte[] saveBeta() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF throws on null and on strings over 65535 encoded bytes, so both fields must
        // stay non-null.
        out.writeUTF(script.saveTitle);
        out.writeUTF(script.message);
        return bytes.toByteArray();
    }

    void loadBeta(byte[] _b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(_b));
        script.saveTitle = in.readUTF();
        script.message = in.readUTF();
    }

    @Override
    public LocalData clone() {
        LocalData localData = new LocalData();
        localData.script.saveTitle = script.saveTitle;
        localData.script.message = script.message;
        return localData;
    }
}
