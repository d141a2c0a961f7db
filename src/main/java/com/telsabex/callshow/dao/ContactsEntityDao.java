/*
 * Maps ContactsEntity objects to the CONTACTS_ENTITY table through greenDAO, binding and reading
 * by column position, with every column nullable, including the Long themeId. It also lists the
 * contacts that belong to a theme id through one cached, parameterized query. Each thread runs
 * that query with its own parameter.
 */
package com.telsabex.callshow.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telsabex.callshow.entity.ContactsEntity;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "CONTACTS_ENTITY".
*/
public class ContactsEntityDao extends AbstractDao<ContactsEntity, Long> {

    public static final String TABLENAME = "CONTACTS_ENTITY";

    /**
     * Properties of entity ContactsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * themeId is a boxed Long, so THEME_ID has no NOT NULL constraint and a row may store NULL
         * there.
         */
        public final static Property themeId = new Property(2, Long.class, "themeId", false, "THEME_ID");
        public final static Property pinYinName = new Property(3, String.class, "pinYinName", false, "PIN_YIN_NAME");
        public final static Property keyword = new Property(4, String.class, "keyword", false, "KEYWORD");
        public final static Property answerImgUrl = new Property(5, String.class, "answerImgUrl", false, "ANSWER_IMG_URL");
        public final static Property refuseImgUrl = new Property(6, String.class, "refuseImgUrl", false, "REFUSE_IMG_URL");
    }

    /**
     * The cached query template is null until the first relationship lookup builds it, after which
     * every thread shares it.
     */
    private Query<ContactsEntity> themeEntity_ContactsEntityListQuery;

    public ContactsEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The two-argument form attaches the DAO to a DaoSession, and the one-argument form builds it
     * from the DaoConfig alone.
     */
    public ContactsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists toggles the IF NOT EXISTS prefix; no index is created, so many contacts may
        // share one THEME_ID.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"THEME_ID\" INTEGER," + // 2: themeId
                "\"PIN_YIN_NAME\" TEXT," + // 3: pinYinName
                "\"KEYWORD\" TEXT," + // 4: keyword
                "\"ANSWER_IMG_URL\" TEXT," + // 5: answerImgUrl
                "\"REFUSE_IMG_URL\" TEXT);"); // 6: refuseImgUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The IF EXISTS prefix makes dropping a missing table a no-op instead of an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_ENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ContactsEntity entity) {
        // Bindings are cleared because the statement is reused; every field here is an object, so
        // each null stays unbound and is stored as NULL, and a null id lets AUTOINCREMENT assign
        // one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long themeId = entity.getThemeId();
        if (themeId != null) {
            // Bind index 3 is the themeId ordinal 2 plus one, because statement parameters are
            // 1-based.
            stmt.bindLong(3, themeId);
        }
 
        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.bindString(4, pinYinName);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(5, keyword);
        }
 
        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.bindString(6, answerImgUrl);
        }
 
        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.bindString(7, refuseImgUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsEntity entity) {
        // Does the same binding as the DatabaseStatement overload, but for a raw SQLiteStatement,
        // so the two overloads must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long themeId = entity.getThemeId();
        if (themeId != null) {
            stmt.bindLong(3, themeId);
        }
 
        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.bindString(4, pinYinName);
        }
 
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(5, keyword);
        }
 
        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.bindString(6, answerImgUrl);
        }
 
        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.bindString(7, refuseImgUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0, and comes back as null
        // when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContactsEntity readEntity(Cursor cursor, int offset) {
        // Positional constructor call with arguments in the order id, name, themeId, pinYinName,
        // keyword, answerImgUrl, refuseImgUrl, matching offsets 0 to 6; swapping two String
        // arguments would silently exchange those fields.
        ContactsEntity entity = new ContactsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactsEntity entity, int offset) {
        // Refills an existing instance in place, which greenDAO uses when it refreshes an entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThemeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPinYinName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnswerImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRefuseImgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContactsEntity entity, long rowId) {
        // Writing the row id back lets later update or delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContactsEntity entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsEntity entity) {
        // True once the entity has an id, either from an insert or from a row that was read.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update rows from entities and refresh instances in place.
        return true;
    }
    
    /** Internal query to resolve the "contactsEntityList" to-many relationship of ThemeEntity. */
    public List<ContactsEntity> _queryThemeEntity_ContactsEntityList(Long themeId) {
        // The lock ensures that two threads calling at the same moment still build only one Query.
        synchronized (this) {
            if (themeEntity_ContactsEntityListQuery == null) {
                QueryBuilder<ContactsEntity> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the THEME_ID condition, and the real
                // theme id is set on each call below.
                queryBuilder.where(Properties.themeId.eq(null));
                themeEntity_ContactsEntityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query, so setting the parameter here
        // cannot change a query another thread is running.
        Query<ContactsEntity> query = themeEntity_ContactsEntityListQuery.forCurrentThread();
        query.setParameter(0, themeId);
        // For themeId 5, this returns every row whose THEME_ID is 5, or an empty list when no row
        // matches.
        return query.list();
    }

}
