package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TxnFolder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageViewInteractorImplTest {
    /**
     * Folder fo1 lists f1 and f2. f3 has parent fo1 but is not listed yet. Transaction tx1 reaches
     * f1 through reference r1, and sig1 has pages p1 and p2.
     */
    private static final String SEED = """
            {"B1":{"properties":{"files":["f9"]},"items":{
              "fo1":{"name":"Docs","files":["f1","f2"]},
              "f1":{"parent":"fo1","upload_status":"DONE","progress":100},
              "f2":{"parent":"fo1","file_convert_status":10},
              "f3":{"parent":"fo1","upload_status":"UPLOADING","progress":0},
              "tx1":{"type":0,"transaction_references":["r1"]},"r1":{"files":["f1"]},
              "sig1":{"name":"Sign me","pages":["p1","p2"]},"p1":{},"p2":{}}}}""";
    private final PageViewInteractorImpl interactor = new PageViewInteractorImpl();
    private final Events events = new Events();

    @Before
    public void setUp() {
        Rec.load(SEED);
        interactor.init(new BinderObject("B1"), events);
    }

    @After
    public void tearDown() {
        interactor.cleanup();
    }

    /**
     * Casts an entry from events.given, which holds plain Objects, back to a file.
     */
    private static BinderFile file(Object given) {
        return (BinderFile) given;
    }

    @Test
    public void subscribePages_ofFolder_listsFilesThenPassesAddsUploadConvertAndDeletes() throws Exception {
        BinderFolder folder = new BinderFolder();
        folder.setObjectId("B1");
        folder.setId("fo1");
        Rec<List<EntityBase>> rec = new Rec<>();
        interactor.subscribePages(folder, rec);
        assertEquals("[f1, f2]", Rec.ids(rec.get()));

        // Listing f3 in fo1 and raising f2's convert status from 10 to 30 produces created f3 then
        // updated f2, and given index 1 is f2 showing 30.
        String added = SEED.replace("\"f1\",\"f2\"]", "\"f1\",\"f2\",\"f3\"]")
                .replace("\"file_convert_status\":10", "\"file_convert_status\":30");
        Rec.load(added);
        assertEquals(List.of("created [f3]", "updated [f2]"), events.seen);
        assertEquals(30, file(events.given.get(1)).getConvertStatus());

        // a file added later gets its upload progress too
        String uploading = added.replace("\"progress\":0", "\"progress\":40");
        Rec.load(uploading);
        // f3 has no file_convert_status key, yet it reads 10, and its progress reads 40.
        assertEquals("updated [f3]", events.seen.get(2));
        assertEquals(10, file(events.given.get(2)).getConvertStatus());
        assertEquals(40f, file(events.given.get(2)).getFileUploadProgress(), 0f);

        // Changing fo1's list to [f3, f2] produces a reorder event first, then an update for f2,
        // then the deletion of f1.
        Rec.load(uploading.replace("\"f1\",\"f2\",\"f3\"]", "\"f3\",\"f2\"]"));
        assertEquals(List.of("file order", "updated [f2]", "deleted [f1]"), events.seen.subList(3, 6));

        // After cleanup, reverting to SEED pushes nothing, so the count stays at 6.
        interactor.cleanup();
        Rec.load(SEED);
        assertEquals(6, events.seen.size());
    }

    @Test
    public void subscribePages_ofTxnFolderAndSignatureFile() {
        Rec<List<EntityBase>> files = new Rec<>();
        // A TxnFolder over tx1 lists the files of its references, so r1 gives f1.
        interactor.subscribePages(new TxnFolder(BinderTransaction.fromBinder("B1", "tx1")), files);
        assertEquals("[f1]", Rec.ids(files.get()));
        // the folder of the transaction's files is watched; only its own files are passed on
        Rec.load(SEED.replace("\"DONE\",\"progress\":100", "\"UPLOADING\",\"progress\":50")
                .replace("\"file_convert_status\":10", "\"file_convert_status\":30"));
        // The same reload touches f1's upload and f2's conversion, but only f1 belongs to the
        // transaction, so only f1 is pushed.
        assertEquals(List.of("updated [f1]"), events.seen);

        SignatureFile sig = new SignatureFile();
        sig.setObjectId("B1");
        sig.setId("sig1");
        Rec<List<BinderPage>> pages = new Rec<>();
        interactor.subscribePages(sig, pages);
        assertEquals("[p1, p2]", Rec.ids(pages.get()));
        Rec.load(SEED);
        // Once sig1's pages are subscribed, reverting f1 to SEED produces no push, so the count
        // stays at 1.
        assertEquals(1, events.seen.size());
        Rec<List<BinderPage>> none = new Rec<>();
        // A null signature file produces neither a result nor an error on its callback.
        interactor.subscribePages((SignatureFile) null, none);
        assertEquals(0, none.results.size() + none.errors);
    }

    @Test
    public void createTodoAndSetLocalMode_changeTheBinder_orReportErrors() {
        Rec<BinderTodo> todo = new Rec<>();
        interactor.createTodo("Call", List.of("U2"), todo);
        assertEquals("Call", todo.get().getName());
        assertEquals("B1", todo.get().getObjectId());
        assertThrows(IllegalArgumentException.class, () -> interactor.createTodo("", null, null));

        Rec<Void> on = new Rec<>();
        // The flag is stored on B1's own properties (empty item id). Turning it off with a null
        // callback still takes effect.
        interactor.setLocalMode(true, on);
        on.get();
        assertTrue(Rec.sdk().getPropertyBoolValue("B1", "", "is_local_mode"));
        interactor.setLocalMode(false, null);
        assertFalse(Rec.sdk().getPropertyBoolValue("B1", "", "is_local_mode"));

        PageViewInteractorImpl missing = new PageViewInteractorImpl();
        // BX is not loaded, so both setLocalMode and createTodo are expected to end with error
        // 404.
        missing.init(new BinderObject("BX"), null);
        Rec<Void> mode = new Rec<>();
        missing.setLocalMode(true, mode);
        mode.failed(404);
        Rec<BinderTodo> failed = new Rec<>();
        missing.createTodo("x", null, 1, 1, failed);
        failed.failed(404);
    }
}
