/*
 * Tests the two folder views over binder content: SignFolder, which wraps a signature file, and
 * TxnFolder, which wraps a transaction, including their parcel round trips. seed loads binder B1
 * before each test. B1 holds signature file SF1, transaction T1 whose references R1 and R2 hold
 * files F1 to F3, and transaction T2 with no references.
 */
package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.MxBinderSdk;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Before
    public void seed() {
        // Runs before every test, so each test starts from the same binder B1 whatever an earlier
        // test loaded into the shared SDK.
        MxBinderSdk.getInstance().load("""
            {"user_id":"U1","objects":{"B1":{"items":{
              "SF1":{"name":"Contract","updated_time":5,"created_time":2,"sequence":4},
              "T1":{"title":"Pay","type":0,"updated_time":10,"created_time":3,"sequence":6,
                "transaction_references":["R1","R2"]},
              "R1":{"type":0,"sequence":2,"files":["F1","F2"],"updated_time":30},
              "R2":{"type":0,"sequence":1,"files":["F3"],"updated_time":20},
              "F1":{"parent":"FO2"},"F3":{"parent":"FO1"},
              "T2":{"title":"Empty","updated_time":10}}}}}
            """);
    }

    /**
     * Writes value into a fresh parcel and rewinds to position 0 so the creator reads from the
     * start; the parcel is recycled once the copy is built.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    @Test
    public void signFolderShowsItsFile() {
        SignatureFile file = new SignatureFile();
        file.setObjectId("B1");
        file.setId("SF1");
        SignFolder folder = new SignFolder(file);
        assertEquals("Contract", folder.getName());
        assertEquals(5, folder.getUpdatedTime());
        assertEquals(2, folder.getCreatedTime());
        assertEquals(4, folder.getSequence());
        // A sign folder's only sub file is the signature file it wraps.
        assertEquals(List.of("SF1"), BinderTransactionTest.ids(folder.getSubFiles()));

        SignFolder back = roundTrip(folder, SignFolder.CREATOR);
        assertEquals(folder, back);
        assertEquals("SF1", back.getId());
        assertEquals("Contract", back.getName());

        // Built from an id and a time alone, the folder has an empty name and no sub files.
        SignFolder bare = new SignFolder("SFX", 77L);
        assertEquals("SFX", bare.getId());
        assertEquals("", bare.getName());
        assertEquals(77, bare.getUpdatedTime());
        assertTrue(bare.getSubFiles().isEmpty());

        // Without a file, the id and date come back too.
        SignFolder bareBack = roundTrip(bare, SignFolder.CREATOR);
        assertEquals("SFX", bareBack.getId());
        assertEquals(77, bareBack.getUpdatedTime());
        assertTrue(bareBack.getSubFiles().isEmpty());
    }

    @Test
    public void txnFolderShowsReferenceFilesInOrder() {
        TxnFolder folder = new TxnFolder(BinderTransaction.fromBinder("B1", "T1"));
        assertEquals("Pay", folder.getName());
        // 30 is R1's updated time, the largest among T1 (10), R1 (30) and R2 (20).
        assertEquals(30, folder.getUpdatedTime());
        assertEquals(3, folder.getCreatedTime());
        // References go by sequence, R2 (1) then R1 (2), and each reference's files keep their
        // listed order, giving F3, F1, F2.
        assertEquals(List.of("F3", "F1", "F2"), BinderTransactionTest.ids(folder.getSubFiles()));
        // The back folder is FO1, the parent of F3, which is the first sub file; F1's parent FO2
        // is not used.
        assertEquals("FO1", folder.backFolder().getId());

        TxnFolder back = roundTrip(folder, TxnFolder.CREATOR);
        assertEquals(folder, back);
        assertEquals("T1", back.getId());
        assertEquals("Pay", back.getName());

        // T2 has no references, so its own updated time of 10 stands, and with no files there is
        // no parent folder to go back to.
        TxnFolder empty = new TxnFolder(BinderTransaction.fromBinder("B1", "T2"));
        assertEquals(10, empty.getUpdatedTime());
        assertTrue(empty.getSubFiles().isEmpty());
        assertNull(empty.backFolder());
    }
}
