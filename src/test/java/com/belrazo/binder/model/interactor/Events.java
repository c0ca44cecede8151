package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.entity.WorkflowStep;

import java.util.ArrayList;
import java.util.List;

/** Records, as text, the pushes an interactor hands to its listener; keeps the lists given. */
final class Events implements BinderTodoListInteractor.OnBinderTodoCallback,
        GroupBindersInteractor.OnGroupBinderCallback, BinderFileFolderInteractor.OnBinderFilePageCallback,
        OnBinderWorkflowCallback, OnBinderWorkflowStepsCallback, OnBinderWorkflowStepActivitiesCallback {
    /**
     * One entry per callback, such as "created [b3]" or "feed b1", in the order the callbacks ran.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * A flat list of elements, not of pushes. After "created [b3]" and "updated [b1]", index 1
     * holds b1.
     */
    final List<Object> given = new ArrayList<>();

    private void add(String kind, List<?> list) {
        // The raw List cast lets Rec.ids take the wildcard lists of any entity type.
        seen.add(kind + " " + Rec.ids((List) list));
        given.addAll(list);
    }

    @Override public void onTodoListCreated(List<AbsTodo> l) { add("created", l); }
    @Override public void onTodoListUpdated(List<AbsTodo> l) { add("updated", l); }
    @Override public void onTodoListDeleted(List<AbsTodo> l) { add("deleted", l); }
    @Override public void onGroupBindersCreated(List<GroupBinder> l) { add("created", l); }
    @Override public void onGroupBindersUpdated(List<GroupBinder> l) { add("updated", l); }
    @Override public void onGroupBindersDeleted(List<GroupBinder> l) { add("deleted", l); }
    @Override public void onBinderFilesCreated(List<BinderFile> l) { add("created", l); }
    @Override public void onBinderFilesUpdated(List<BinderFile> l) { add("updated", l); }
    @Override public void onBinderFilesDeleted(List<BinderFile> l) { add("deleted", l); }
    @Override public void onWorkflowStepsCreated(List<WorkflowStep> l) { add("created", l); }
    @Override public void onWorkflowStepsUpdated(List<WorkflowStep> l) { add("updated", l); }
    @Override public void onWorkflowStepsDeleted(List<WorkflowStep> l) { add("deleted", l); }
    @Override public void onWorkflowStepActivitiesCreated(List<? extends BinderFeed> l) { add("created", l); }
    @Override public void onWorkflowStepActivitiesUpdated(List<? extends BinderFeed> l) { add("updated", l); }
    @Override public void onWorkflowStepActivitiesDeleted(List<? extends BinderFeed> l) { add("deleted", l); }

    @Override
    public void onLastFeedUpdated(GroupBinder binder) {
        // A feed event records the binder id without brackets and keeps the binder instance.
        seen.add("feed " + binder.getId());
        given.add(binder);
    }

    /**
     * These events record no ids and add nothing to given, so indexes into given skip them.
     */
    @Override public void onBinderFileOrderUpdated(BinderFolder folder) { seen.add("file order"); }
    @Override public void onBinderPageOrderUpdated() { seen.add("page order"); }
    @Override public void onWorkflowUpdated() { seen.add("workflow updated"); }
    @Override public void onWorkflowDeleted() { seen.add("workflow deleted"); }
}
