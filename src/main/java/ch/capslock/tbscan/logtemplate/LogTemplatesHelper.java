/*
 * Stores log templates in a PultusORM database and offers add, lookup, listing, update and delete
 * on them. The database and its directory are created on first use, which reads appContext, so
 * setAppContext must be called before any method touches the database. Adding, deleting, and
 * updating with notifyChanged set send a local broadcast carrying the changed action. Each change
 * goes straight to the database; nothing is cached in memory.
 */
package ch.capslock.tbscan.logtemplate;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import ch.capslock.tbscan.helper.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import ninja.sakib.pultusorm.annotations.AutoIncrement;
import ninja.sakib.pultusorm.annotations.PrimaryKey;
import ninja.sakib.pultusorm.core.PultusORM;
import ninja.sakib.pultusorm.core.PultusORMCondition;
import ninja.sakib.pultusorm.core.PultusORMUpdater;

public final class LogTemplatesHelper {
    public static final LogTemplatesHelper INSTANCE = new LogTemplatesHelper();

    private LogTemplatesHelper() {
    }

    /**
     * The application context. It needs to be assigned prior to calling other methods.
     */
    public static Context appContext;

    /**
     * LazyKt.lazy initializes under synchronization by default, so the directory and the database
     * are each created once even if first reached from several threads. The database factory reads
     * dbDirectory, so the directory is always resolved first.
     */
    private static final Lazy dbDirectory = LazyKt.lazy(DirectoryPathProvider.INSTANCE);
    private static final Lazy database = LazyKt.lazy(DatabaseFactory.INSTANCE);
    private static final String templatesChangedAction = "ACTION_NUMBER_OF_TEMPLATES_CHANGED";

    /**
     * The database takes the values as SQL parameters, so quotes stay as they are ("it's" is
     * stored as "it's"). Both add and update pass title and body through it.
     */
    private String escapeQuotes(String input) {
        return input;
    }
    private void notifyTemplatesChanged() {
        LocalBroadcastHelper.INSTANCE.sendBroadcast(this.getAppContext(), new Intent(getChangedAction()));
    }

    public void addTemplate(String title, String body) {
        // The new Template keeps id 0, and that field is marked AutoIncrement and PrimaryKey for
        // the ORM.
        getDatabase().save(new Template(this.escapeQuotes(title), this.escapeQuotes(body)));
        notifyTemplatesChanged();
    }

    public String getChangedAction() {
        return templatesChangedAction;
    }

    public Context getAppContext() {
        return appContext;
    }

    public PultusORM getDatabase() {
        return (PultusORM) database.getValue();
    }

    public String getDbDirectory() {
        return (String) dbDirectory.getValue();
    }

    public Template findTemplateById(int id) {
        PultusORMCondition condition = new PultusORMCondition.Builder()
                .eq("id", id)
                .build();

        // find returns the rows matching the id condition, and firstOrNull yields null when none
        // matches, which callers such as the edit screen must handle.
        return (Template) CollectionsKt.firstOrNull(getDatabase().find(new Template(), condition));
    }

    public List<Template> getAllTemplates() {
        // The rows are copied, filtered to Template instances, then sorted by ascending id with
        // TemplateIdComparator, so callers get id order whatever order the database returns. An
        // empty table gives an empty list.
        Iterable allObjects = CollectionsKt.toList(getDatabase().find(new Template()));
        Collection templates = new ArrayList<>();
        for (Object item : allObjects) {
            if (item instanceof Template) {
                templates.add(item);
            }
        }
        return CollectionsKt.sortedWith(templates, new TemplateIdComparator());
    }

    public void deleteTemplate(Template template) {
        PultusORMCondition condition = new PultusORMCondition.Builder()
                .eq("id", template.getId())
                .build();

        // Only the id of the passed template is used, so the matching row is deleted even if other
        // fields differ. An unknown id deletes nothing but still broadcasts.
        getDatabase().delete(new Template(), condition);
        notifyTemplatesChanged();
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public void updateTemplate(Template template, boolean notifyChanged) {
        PultusORMCondition condition = new PultusORMCondition.Builder()
                .eq("id", template.getId()).build();

        // Only title and body are written, to the row with the template's id; the id itself is
        // never changed.
        PultusORMUpdater updater = new PultusORMUpdater.Builder()
                .set("title", this.escapeQuotes(template.getTitle()))
                .set("body", this.escapeQuotes(template.getBody()))
                .condition(condition)
                .build();

        getDatabase().update(new Template(), updater);
        // With false the row changes and no changed broadcast is sent.
        if (notifyChanged) {
            notifyTemplatesChanged();
        }
    }

    @Keep
    public static final class Template {
        @AutoIncrement
        @PrimaryKey
        private int id;
        private String title;
        private String body;
        /**
         * This constructor gives empty strings, and instances built with it serve as the type
         * argument passed to find, delete and update.
         */
        public Template() {
            this.title = "";
            this.body = "";
        }

        public Template(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getBody() {
            return this.body;
        }

        public int getId() {
            return this.id;
        }

        public String getTitle() {
            return this.title;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
