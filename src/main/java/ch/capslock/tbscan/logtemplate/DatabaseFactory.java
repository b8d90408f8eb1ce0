/*
 * Supplies the template database on first use, opening a PultusORM store named log_templates.db in
 * the directory that LogTemplatesHelper resolves.
 */
package ch.capslock.tbscan.logtemplate;

import ninja.sakib.pultusorm.core.PultusORM;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DatabaseFactory extends Lambda implements Function0 {
    public static final DatabaseFactory INSTANCE = new DatabaseFactory();

    DatabaseFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new PultusORM("log_templates.db", LogTemplatesHelper.INSTANCE.getDbDirectory());
    }
}
