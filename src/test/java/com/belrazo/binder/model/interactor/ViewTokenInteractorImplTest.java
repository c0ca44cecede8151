package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.SignatureFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewTokenInteractorImplTest {
    private static final String SEED = """
            {"B1":{"properties":{"access_token":"tok","todos":["t1","t2"],"transactions":["tx1"],
               "signatures":["sig1"]},"items":{
              "t1":{"sequence":4},"t2":{"sequence":5},"tx1":{"sequence":7},"sig1":{"sequence":9}}},
             "B2":{"properties":{"access_token":"other"}}}""";
    /**
     * JUnit builds a new test instance for each test, so each test starts with a fresh interactor
     * and no board read yet.
     */
    private final ViewTokenInteractorImpl interactor = new ViewTokenInteractorImpl();

    @Before
    public void setUp() {
        // The store is reloaded before init in every test, so a test that reloads it with a
        // changed seed does not affect the next test.
        Rec.load(SEED);
        interactor.init("tok");
    }

    @Test
    public void readBinderAndFinds_resolveTheTokensBoardAndItsObjectsBySequence() {
        Rec<BinderObject> binder = new Rec<>();
        interactor.readBinder(binder);
        assertEquals("B1", binder.get().getObjectId());

        Rec<BinderTodo> todo = new Rec<>();
        interactor.findTodoObject(5, todo);
        assertEquals("t2", todo.get().getId());
        Rec<BinderTransaction> txn = new Rec<>();
        interactor.findTransactionObject(7, txn);
        assertEquals("tx1", txn.get().getId());
        Rec<SignatureFile> sign = new Rec<>();
        interactor.findESignObject(9, sign);
        assertEquals("sig1", sign.get().getId());

        // the board read is kept: a token no longer valid still finds it
        Rec.load(SEED.replace("\"tok\"", "\"gone\""));
        Rec<BinderObject> again = new Rec<>();
        interactor.readBinder(again);
        assertEquals("B1", again.get().getObjectId());
    }

    @Test
    public void finds_give404WhenNothingMatches() {
        Rec<BinderTodo> todo = new Rec<>();
        interactor.findTodoObject(7, todo);
        todo.failed(404);
        Rec<BinderTransaction> txn = new Rec<>();
        interactor.findTransactionObject(5, txn);
        txn.failed(404);
        Rec<SignatureFile> sign = new Rec<>();
        interactor.findESignObject(4, sign);
        sign.failed(404);

        // an unknown token fails each find before any search
        ViewTokenInteractorImpl unknown = new ViewTokenInteractorImpl();
        // No board carries the token nope, so even sequence 9, which sig1 has, gives 404.
        unknown.init("nope");
        Rec<SignatureFile> none = new Rec<>();
        unknown.findESignObject(9, none);
        none.failed(404);
        Rec<BinderObject> read = new Rec<>();
        unknown.readBinder(read);
        read.failed(404);
    }
}
