/*
 * Keeps two small records in the phone's RecordStore: "settings" with three ToggleFlags fields and
 * "player" with the profile's name and password. Each save writes its fields into a byte array
 * with DataOutputStream, and write stores that array as record 1 of the named store. Each load
 * opens the store without creating it, reads record 1 back, and returns without changes when the
 * store or the record is absent. The field order in each load must match its save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The phone's own storage (MIDP RecordStore): the settings (sound, network mode, story intro) and
 * the remembered login name and password.
 */
public final class SaveStorage {
    /**
     * Each store holds exactly one record, id 1, which read and write both address directly.
     */
    private static final String SETTINGS = "settings";
    private static final String PLAYER = "player";

    private SaveStorage() {
    }

    public static void loadSettings() {
        DataInputStream in = read(SETTINGS);
        if (in == null) {
            return;
        }
        try {
            // If the record is shorter than expected, the next read throws EOFException, an
            // IOException, so the fields already read keep their new values and the rest stay
            // unchanged.
            ToggleFlags.dirty = in.readBoolean();
            ToggleFlags.state = in.readByte();
            ToggleFlags.selected = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeBoolean(ToggleFlags.dirty);
            out.writeByte(ToggleFlags.state);
            out.writeByte(ToggleFlags.selected);
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(SETTINGS, bytes.toByteArray());
    }

    // Fills GameState.profile's name (login) and password for the login screen.
    public static void loadPlayer() {
        DataInputStream in = read(PLAYER);
        if (in == null) {
            return;
        }
        try {
            if (GameState.profile == null) {
                GameState.profile = new ProfileData();
            }
            GameState.profile.name = in.readUTF();
            GameState.profile.password = in.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void savePlayer() {
        if (GameState.profile == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // A null name or password is written as an empty string, so the record always holds
            // two strings for loadPlayer.
            out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
            out.writeUTF(StringUtil.orDefault(GameState.profile.password, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        write(PLAYER, bytes.toByteArray());
    }

    private static DataInputStream read(String name) {
        RecordStore store = null;
        try {
            // Opening with false throws when the store is missing, as does getRecord(1) when there
            // is no record 1. Both are RecordStoreExceptions, so read returns null and the caller
            // keeps its current state.
            store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            // The stream reads from an in-memory copy of the record, so it stays usable after
            // finally closes the store.
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(store);
        }
    }

    private static void write(String name, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // The first save into a new store adds the record, which gets id 1; every later save
            // overwrites that id.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
