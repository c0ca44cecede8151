package com.belrazo.example;

import com.am.svg.SvgImage;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderWorkflow;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.WorkflowStep;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.BinderWorkflowInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One short walk through the SDK as its users would take it, on the binder SDK core stand-in
 * loaded with example-data.json. Run under Robolectric, the Android host here, by
 * {@code mvn -B -Pexample test}; it prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Read from the classpath root; try-with-resources closes the stream even when load
        // throws.
        try (InputStream in = SdkExample.class.getResourceAsStream("/example-data.json")) {
            // The whole file goes to load as one UTF-8 string.
            SdkFactory.getBinderSdk().load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // The user and the org's settings.
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        print("user", me.getRawName() + ", " + me.getJobTitle() + " at " + me.getOrgName());
        GroupObject org = new GroupObject(SdkFactory.getBinderSdk(), me.getOrgId());
        // toHexString prints the color's 32 bits without padding: 0xFF336699 prints ff336699, but
        // 0x00336699 prints 336699.
        print("org", org.getName() + ", time zone " + org.getTimeZone()
                + ", branding color #" + Integer.toHexString(org.getBrandingColor())
                + ", ACD " + (org.isACDEnabled() ? "on" : "off"));

        // Subscribe to the binder's todos, then create one: the subscription sees it arrive.
        BinderObject binder = new BinderObject("B1");
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        // init binds the interactor to binder B1 and this callback; it runs before subscribe and
        // createTodo use them.
        todos.init(binder, new BinderTodoListInteractor.OnBinderTodoCallback() {
            @Override
            public void onTodoListCreated(List<AbsTodo> created) {
                print("todo created", names(created));
            }

            @Override
            public void onTodoListUpdated(List<AbsTodo> updated) {
            }

            @Override
            public void onTodoListDeleted(List<AbsTodo> deleted) {
            }
        });
        todos.subscribe(new Printing<>("todos"));
        // When the request completes with a BinderTodo, Printing prints its name; any other
        // non-list result prints done.
        todos.createTodo("Sign the NDA", "before Friday", null, -1, -1, false, new Printing<>("createTodo"));
        todos.cleanup();

        // The workflow's steps, then skip the first one.
        BinderWorkflowInteractorImpl workflow = new BinderWorkflowInteractorImpl();
        workflow.init(new BinderWorkflow("B1", "W1"), null, null);
        List<WorkflowStep> steps = workflow.getSteps();
        for (WorkflowStep step : steps) {
            print("step", step.getName() + " (status " + step.getStatus() + ")");
        }
        // Needs at least one step: on an empty list get(0) throws.
        workflow.skipFlowStep(steps.get(0), new Printing<>("skipFlowStep"));
        // Reads the same step object again, so the printed status changes only if the SDK updated
        // that object.
        print("step", steps.get(0).getName() + " (status " + steps.get(0).getStatus() + ")");
        workflow.cleanup();

        // Search the user's binders for a word.
        GlobalSearchInteractor search = new GlobalSearchInteractorImpl();
        search.search(new GlobalSearchInteractor.Criteria("contract", null),
                new Printing<GlobalSearchInteractor.Result>("search") {
                    // Overrides Printing's onCompleted to list each hit, while errors still go
                    // through Printing's onError.
                    @Override
                    public void onCompleted(GlobalSearchInteractor.Result result) {
                        for (GlobalSearchInteractor.Item item : result.getItems()) {
                            // A hit without an item id prints only its board, e.g. B1; with item
                            // T1 it prints B1/T1.
                            print("search", item.getItemType() + " " + item.getBoardId()
                                    + (item.getItemId() == null ? "" : "/" + item.getItemId()));
                        }
                    }
                });

        // Parse a small SVG annotation.
        SvgImage svg = SvgParser.parse("<svg width=\"200\" height=\"100\">"
                + "<rect x=\"10\" y=\"10\" width=\"50\" height=\"30\" style=\"fill:#ff0000\"/>"
                + "<circle cx=\"120\" cy=\"50\" r=\"20\"/></svg>");
        // Width and height are floats, so a width of 200 prints as 200.0.
        print("svg", svg.getWidth() + "x" + svg.getHeight() + ", " + svg.getElements().size() + " elements");
    }

    private static String names(List<AbsTodo> list) {
        StringBuilder sb = new StringBuilder();
        for (AbsTodo todo : list) {
            sb.append(sb.length() == 0 ? "" : ", ").append(((BinderTodo) todo).getName());
        }
        return sb.toString();
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }

    /** Prints what a request completes with, or its error. */
    private static class Printing<T> implements Interactor.Callback<T> {
        private final String what;

        Printing(String what) {
            this.what = what;
        }

        @Override
        public void onCompleted(T result) {
            if (result instanceof List) {
                print(what, names((List<AbsTodo>) result));
            } else {
                print(what, result instanceof BinderTodo ? ((BinderTodo) result).getName() : "done");
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            print(what, "error " + errorCode + " " + message);
        }
    }
}
