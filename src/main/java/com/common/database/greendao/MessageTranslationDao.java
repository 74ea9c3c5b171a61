/*
 * Maps MessageTranslation objects to rows of the MESSAGE_TRANSLATION table for greenDAO.
 * Properties gives each column an ordinal. createTable lays the columns out in that order,
 * bindValues binds them at ordinal plus one, and both readEntity methods read them at cursor
 * offset plus ordinal, so these four places must change together. The id is the SQLite rowid, and
 * it is copied back into the entity after an insert.
 */
package com.common.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.common.database.entity.MessageTranslation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MessageTranslationDao extends AbstractDao<MessageTranslation, Long> {

    public static final String TABLENAME = "MESSAGE_TRANSLATION";

    /**
     * Properties of entity MessageTranslation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow the column order in createTable and the cursor offsets in readEntity;
         * statement bind positions are these plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Lang = new Property(3, String.class, "lang", false, "LANG");
    }

    public MessageTranslationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MESSAGE_ID is UNIQUE on its own, so the table keeps one row per message id regardless of
        // LANG. An INTEGER PRIMARY KEY column is SQLite's rowid, so a NULL id on insert gets the
        // next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_TRANSLATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MESSAGE_ID\" TEXT UNIQUE ," + // 1: messageId
                "\"TEXT\" TEXT," + // 2: text
                "\"LANG\" TEXT);"); // 3: lang
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_TRANSLATION\"";
        db.execSQL(sql);
    }

    // Binds the entity's values to an Android statement.
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageTranslation entity) {
        // Statements are reused across entities, so clearing first makes every skipped null field
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A new entity has a null id, which leaves position 1 NULL so that SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(4, lang);
        }
    }

    // Binds the entity's values to a greenDAO statement.
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageTranslation entity) {
        // Same positions and null handling as the SQLiteStatement overload; the two must stay
        // identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }

        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(4, lang);
        }
    }

    // Reads the primary key from the cursor row.
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's block; with offset 5, for example, it is read from
        // cursor column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    // Reads a whole entity from the cursor row.
    @Override
    public MessageTranslation readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and SQL NULL becomes Java null rather
        // than 0 or an empty string.
        MessageTranslation entity = new MessageTranslation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // lang
        );
        return entity;
    }

    // Stores the row id assigned on insert as the entity's id.
    @Override
    protected final Long updateKeyAfterInsert(MessageTranslation entity, long rowId) {
        // rowId is the value SQLite assigned to _id, so the entity now matches its row, and
        // returning it gives greenDAO the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public void readEntity(Cursor cursor, MessageTranslation entity, int offset) {
        // Fills an existing object in place, using the same offsets as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public Long getKey(MessageTranslation entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MessageTranslation entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
