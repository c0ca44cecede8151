package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderTodoListInteractorImplTest {
    private final BinderTodoListInteractorImpl interactor = new BinderTodoListInteractorImpl();
    private final Events events = new Events();

    @Before
    public void setUp() {
        Rec.load("""
                {"B1":{"properties":{"todos":["t1","t2","t3"]},"items":{
                  "t1":{"name":"One","is_open":true},"t2":{"name":"Two","is_complete":true},
                  "t3":{"name":"Three","is_open":true}}},
                 "B2":{"properties":{"todos":[]}},
                 "U1":{"properties":{"boards":["ub1"]},"items":{"ub1":{"board_id":"B2"}}}}""");
        interactor.init(new BinderObject("B1"), events);
    }

    @After
    public void tearDown() {
        interactor.cleanup();
    }

    /**
     * Reads the full list through its Rec callback. The list is read only after the call returns,
     * so the tests rely on the result having arrived by then.
     */
    private List<AbsTodo> all(BinderTodoListInteractor todos) {
        Rec<List<AbsTodo>> rec = new Rec<>();
        todos.retrieveAllTodoList(rec);
        return rec.get();
    }

    @Test
    public void subscribe_listsTodosThenPushesCreatedOnes_andFiltersOpenAndCompleted() {
        Rec<List<AbsTodo>> sub = new Rec<>();
        interactor.subscribe(sub);
        assertEquals("[t1, t2, t3]", Rec.ids(sub.get()));
        assertSame(sub.get().get(1), all(interactor).get(1));

        Rec<List<AbsTodo>> open = new Rec<>();
        interactor.retrieveOpenedTodoList(open);
        // The open filter keeps t1 and t3 (is_open), and the completed filter keeps only t2
        // (is_complete).
        assertEquals("[t1, t3]", Rec.ids(open.get()));
        Rec<List<AbsTodo>> done = new Rec<>();
        interactor.retrieveCompletedTodoList(done);
        assertEquals("[t2]", Rec.ids(done.get()));

        Rec<BinderTodo> created = new Rec<>();
        // The last integer argument, 2, comes back as the completable editor type. Creation pushes
        // exactly one "created [id]" event and raises the count from 3 to 4.
        interactor.createTodo("Four", "a note", null, 1, 2, false, created);
        BinderTodo todo = created.get();
        assertEquals("Four", todo.getName());
        assertEquals("a note", todo.getNote());
        assertEquals(2, todo.getCompletableEditorType());
        assertEquals(List.of("created [" + todo.getId() + "]"), events.seen);
        assertEquals(4, all(interactor).size());
    }

    @Test
    public void createTodo_completesOnceInEitherMode_errorsReachOnError_emptyTitleThrows() {
        // Every creation check runs twice, once with local mode on and once with it off.
        for (boolean local : new boolean[] {true, false}) {
            Rec<BinderTodo> rec = new Rec<>();
            interactor.createTodo("Call " + local, null, null, -1, -1, local, rec);
            assertEquals("Call " + local, rec.get().getName());
            // Passing -1 for both editor-type arguments leaves the editable editor type at 0.
            assertEquals(0, rec.get().getEditableEditorType());

            BinderTodoListInteractorImpl missing = new BinderTodoListInteractorImpl();
            // BX is not in the loaded data and the listener is null, so creation there is expected
            // to end with error 404 rather than a result.
            missing.init(new BinderObject("BX"), null);
            Rec<BinderTodo> failed = new Rec<>();
            missing.createTodo("x", null, null, -1, -1, local, failed);
            failed.failed(404);
        }
        // the deprecated overloads go through local mode
        Rec<BinderTodo> old = new Rec<>();
        interactor.createTodo("Old", null, List.of("U2"), old);
        assertEquals("Old", old.get().getName());
        // An empty title throws IllegalArgumentException at the call itself; it never reaches the
        // callback.
        assertThrows(IllegalArgumentException.class,
                () -> interactor.createTodo("", null, null, new Rec<>()));
    }

    @Test
    public void moveTodo_beforeAnotherReordersTheList() {
        // Subscribes with a null callback, so changes are seen only through the Events listener.
        interactor.subscribe(null);
        List<AbsTodo> todos = all(interactor);
        Rec<Void> moved = new Rec<>();
        // Moving t3 before t1 yields [t3, t1, t2] and pushes a single update for t3 alone.
        interactor.moveTodo(todos.get(2), todos.get(0), moved);
        moved.get();
        assertEquals("[t3, t1, t2]", Rec.ids(all(interactor)));
        assertEquals(List.of("updated [t3]"), events.seen);

        Rec<Void> toEnd = new Rec<>();
        interactor.moveTodo(todos.get(0), null, toEnd);
        toEnd.get();
        assertEquals("[t3, t2, t1]", Rec.ids(all(interactor)));

        BinderTodo unknown = new BinderTodo();
        unknown.setObjectId("B1");
        unknown.setId("tx");
        Rec<Void> failed = new Rec<>();
        interactor.moveTodo(unknown, todos.get(0), failed);
        failed.failed(404);
    }

    @Test
    public void moveTodo_intoUserBinderMovesItToItsInnerBinder() {
        interactor.subscribe(null);
        BinderTodo one = (BinderTodo) all(interactor).get(0);
        Rec<Void> moved = new Rec<>();
        // Moving onto user binder ub1 removes t1 from B1, which the listener sees as a deletion,
        // and adds it to B2, the board_id that ub1 names.
        interactor.moveTodo(one, new UserBinder("U1", "ub1"), moved);
        moved.get();
        assertEquals("[t2, t3]", Rec.ids(all(interactor)));
        assertEquals(List.of("deleted [t1]"), events.seen);

        BinderTodoListInteractorImpl target = new BinderTodoListInteractorImpl();
        target.init(new BinderObject("B2"), null);
        List<AbsTodo> there = all(target);
        assertEquals(1, there.size());
        assertEquals("One", ((BinderTodo) there.get(0)).getName());

        Rec<Void> again = new Rec<>();
        interactor.moveTodo(one, new UserBinder("U1", "ub1"), again);
        again.failed(404);
        assertEquals(1, all(target).size());
    }
}
