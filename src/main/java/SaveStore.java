/*
 * Persists three small values in a MIDP record store: one byte in record 1 and ints in records 3
 * and 4. Every load and save opens the shared store through openStore, reads or writes one record
 * through data streams, and closes it again with closeStore before returning. Saves try setRecord
 * first; when the record id does not exist yet, InvalidRecordIDException sends them to
 * addRecordAt, which pads the store so the value lands under its fixed id. Loads return 0 when the
 * store cannot be opened, the record is empty or reading fails, except that loadIntRecord4 creates
 * a missing record with 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {
    /**
     * Shared handle for all methods here; null means closed. Each load and save closes it on every
     * path before returning, so no handle outlives a call.
     */
    static RecordStore recordStore = null;

    /**
     * Opens without creating first and retries with create only when the store is missing. If both
     * attempts fail, recordStore stays null, and every caller checks for null before using it.
     */
    public static void openStore() {
        if (recordStore == null) {
            try {
                recordStore = RecordStore.openRecordStore("SexyPoolRS01", false);
                PoolGame.log("opened 1");
            } catch (RecordStoreNotFoundException rsnfe) {
                try {
                    recordStore = RecordStore.openRecordStore("SexyPoolRS01", true);
                    PoolGame.log("opened 2");
                    rsnfe.printStackTrace();
                } catch (RecordStoreException rse) {
                    rse.printStackTrace();
                }
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * addRecord takes the next free id, so empty records are added first until that id is the
     * wanted one; a value written first on a new store then still lands under its own id.
     */
    static void addRecordAt(int id, byte[] data, int length) throws RecordStoreException {
        while (recordStore.getNextRecordID() < id) {
            // A padding record has no data, so getRecord on it yields null, which the loaders turn
            // into 0.
            recordStore.addRecord(null, 0, 0);
        }
        recordStore.addRecord(data, 0, length);
    }

    public static void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException rse) {
                rse.printStackTrace();
            }
            // The handle is cleared even when closing throws, so the next openStore opens afresh
            // instead of reusing the old handle.
            recordStore = null;
        }
    }

    /**
     * Reads record 1 as a single byte. A missing store, an empty record or any read error gives 0,
     * so a failure cannot be told apart from a stored 0.
     */
    public static byte loadByte() {

        openStore();

        byte ret;
        byte[] byteArray = new byte[4];

        if (recordStore != null) {

            try {
                byteArray = recordStore.getRecord(1);
                if (byteArray != null) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                    ret = dataInputStream.readByte();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    closeStore();
                    return ret;
                }

                closeStore();
                return 0;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeStore();
        return 0;
    }

    /**
     * Writes record 1 as one byte; setRecord overwrites an existing record, and a missing one is
     * created through addRecordAt.
     */
    public static void saveByte(byte inputByte) {
        ByteArrayOutputStream byteArrayOutputStream;
        DataOutputStream dataOutputStream;
        openStore();
        byte[] byteArray = new byte[4];
        byte tmp = 0;

        if (recordStore != null) {
            try {
                tmp = inputByte;
                // Only the upper end is clamped: 7 is stored as 3, while -1 is stored unchanged.
                if (tmp > 3)
                    tmp = 3; // prevent saving a byte exceeding 3
                if (byteArray != null) {

                    byteArrayOutputStream = new ByteArrayOutputStream(1);
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    dataOutputStream.writeByte(tmp);
                    byteArray = byteArrayOutputStream.toByteArray();

                    // A length of 1 matches the single byte that writeByte produced.
                    recordStore.setRecord(1, byteArray, 0, 1);

                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    closeStore();
                    return;
                }
                closeStore();
                return;
            } catch (InvalidRecordIDException reiex) {
                try {
                    // byteArray already holds the encoded byte here, because toByteArray ran
                    // before setRecord threw.
                    addRecordAt(1, byteArray, 1);
                } catch (Exception aex) {
                    aex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeStore();
        return;
    }

    /**
     * Stores i in record 3 as the 4 big-endian bytes from writeInt, e.g. 258 becomes 00 00 01 02;
     * loadIntRecord3 reads the same layout back.
     */
    public static void saveIntRecord3(int i) {
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream;
        DataOutputStream dataOutputStream;
        byteArray = new byte[4];
        openStore();
        if (recordStore != null) {
            try {
                if (byteArray != null) {

                    byteArrayOutputStream = new ByteArrayOutputStream(1);
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    dataOutputStream.writeInt(i);
                    byteArray = byteArrayOutputStream.toByteArray();

                    recordStore.setRecord(3, byteArray, 0, 4);

                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    closeStore();
                    return;
                }
                closeStore();
                return;
            } catch (InvalidRecordIDException reiex) {
                try {
                    // byteArray holds the 4 encoded bytes at this point.
                    addRecordAt(3, byteArray, 4);
                } catch (Exception aex) {
                    aex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeStore();
        return;
    }

    /**
     * Mirrors saveIntRecord3. A record shorter than 4 bytes makes readInt throw, and that is
     * caught and gives 0, as a missing record does.
     */
    public static int loadIntRecord3() {
        int returnInt;
        byte[] byteArray = new byte[4];
        openStore();
        if (recordStore != null) {

            try {
                byteArray = recordStore.getRecord(3);
                if (byteArray != null) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                    returnInt = dataInputStream.readInt();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    closeStore();
                    return returnInt;
                }

                closeStore();
                return 0;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeStore();
        return 0;
    }

    /**
     * Same layout as saveIntRecord3, but for record 4, which loadIntRecord4 treats as defaulting
     * to 1.
     */
    public static void saveIntRecord4(int i) {
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream;
        DataOutputStream dataOutputStream;
        byteArray = new byte[4];
        openStore();
        if (recordStore != null) {
            try {
                if (byteArray != null) {

                    byteArrayOutputStream = new ByteArrayOutputStream(1);
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    dataOutputStream.writeInt(i);
                    byteArray = byteArrayOutputStream.toByteArray();

                    recordStore.setRecord(4, byteArray, 0, 4);

                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    closeStore();
                    return;
                }
                closeStore();
                return;
            } catch (InvalidRecordIDException reiex) {
                try {
                    // As in saveIntRecord3, byteArray already holds the 4 encoded bytes when
                    // setRecord throws.
                    addRecordAt(4, byteArray, 4);
                } catch (Exception aex) {
                    aex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        closeStore();
        return;
    }

    /**
     * Unlike the other loaders, a missing record 4 is written with 1 and 1 is returned; any other
     * error falls through to 0.
     */
    public static int loadIntRecord4() {
        int returnInt;
        byte[] byteArray = new byte[4];

        openStore();

        if (recordStore != null) {

            try {
                byteArray = recordStore.getRecord(4);
                if (byteArray != null) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                    returnInt = dataInputStream.readInt();
                    dataInputStream.close();
                    byteArrayInputStream.close();
                    closeStore();
                    return returnInt;
                }
                closeStore();
                return 0;

            } catch (InvalidRecordIDException reiex) {
                // record missing: create it with the default value
                closeStore();
                // Because the store is closed first, saveIntRecord4 opens it itself and closes it
                // on return, so the store ends up closed here as on every other path. 1 is
                // returned even if that save fails.
                saveIntRecord4(1);
                return 1;

            } catch (Exception ex) {
            }
        }
        closeStore();
        return 0;
    }
}
