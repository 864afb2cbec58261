/*
 * Maps TipTranslation entities to rows of the TIP_TRANSLATION table through greenDAO's
 * AbstractDao. bindValues copies an entity's fields into statement parameters in column order, and
 * the two readEntity methods build or refill an entity from a cursor, starting at a given column
 * offset. The table has no primary key, so every key method returns null, while a unique index on
 * language code and tip index keeps one row per pair. Entities attached through this DAO receive
 * the session it was built with, and _queryTip_TipTranslationList returns the translations for one
 * tip index using a cached query that is built on first use.
 */
package com.obnomex.icon.datamodel.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "TIP_TRANSLATION".
*/
public class TipTranslationDao extends AbstractDao<TipTranslation, Void> {

    public static final String TABLENAME = "TIP_TRANSLATION";

    /**
     * Properties of entity TipTranslation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Each ordinal (0 to 3) must match the column order in createTable, the bind position
         * minus one in bindValues and the cursor offset step in readEntity, so changing one of
         * them means changing all of them; the false argument marks the column as not being a
         * primary key.
         */
        public final static Property LanguageCode = new Property(0, String.class, "languageCode", false, "LANGUAGE_CODE");
        public final static Property TipBody = new Property(1, String.class, "tipBody", false, "TIP_BODY");
        public final static Property CategoryBody = new Property(2, String.class, "categoryBody", false, "CATEGORY_BODY");
        public final static Property TipIndex = new Property(3, Long.class, "tipIndex", false, "TIP_INDEX");
    };

    /**
     * Only the two-argument constructor assigns this, so with the config-only constructor
     * attachEntity hands the entity a null session.
     */
    private DaoSession daoSession;

    /**
     * Lazily built on the first call of _queryTip_TipTranslationList and then reused; the check
     * and assignment happen inside synchronized(this), so only one instance is ever stored.
     */
    private Query<TipTranslation> tip_TipTranslationListQuery;

    public TipTranslationDao(DaoConfig config) {
        super(config);
    }
    
    public TipTranslationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and the index, so createTable(db, true) can run
        // repeatedly without failing on either statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIP_TRANSLATION\" (" + //
                "\"LANGUAGE_CODE\" TEXT," + // 0: languageCode
                "\"TIP_BODY\" TEXT," + // 1: tipBody
                "\"CATEGORY_BODY\" TEXT," + // 2: categoryBody
                "\"TIP_INDEX\" INTEGER);"); // 3: tipIndex
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TIP_TRANSLATION_LANGUAGE_CODE_TIP_INDEX ON TIP_TRANSLATION" +
                " (\"LANGUAGE_CODE\",\"TIP_INDEX\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIP_TRANSLATION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TipTranslation entity) {
        // Null fields skip their bind call, so without clearing, a reused statement would still
        // hold the previous entity's value in that slot; after clearing, a skipped slot is bound
        // as NULL.
        stmt.clearBindings();
 
        String languageCode = entity.getLanguageCode();
        if (languageCode != null) {
            stmt.bindString(1, languageCode);
        }
 
        String tipBody = entity.getTipBody();
        if (tipBody != null) {
            stmt.bindString(2, tipBody);
        }
 
        String categoryBody = entity.getCategoryBody();
        if (categoryBody != null) {
            stmt.bindString(3, categoryBody);
        }
 
        Long tipIndex = entity.getTipIndex();
        if (tipIndex != null) {
            stmt.bindLong(4, tipIndex);
        }
    }

    @Override
    protected void attachEntity(TipTranslation entity) {
        super.attachEntity(entity);
        // Runs after the base attach so that the entity, once registered, also holds the session
        // it needs to resolve its relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no primary key column, so there is never a key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TipTranslation readEntity(Cursor cursor, int offset) {
        // The offset lets the entity be read from a cursor in which its columns start after
        // others; with offset 4, languageCode comes from column 4 and tipIndex from column 7.
        TipTranslation entity = new TipTranslation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // languageCode
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tipBody
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryBody
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // tipIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TipTranslation entity, int offset) {
        entity.setLanguageCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTipBody(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryBody(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTipIndex(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(TipTranslation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TipTranslation entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tipTranslationList" to-many relationship of Tip. */
    public List<TipTranslation> _queryTip_TipTranslationList(Long tipIndex) {
        synchronized (this) {
            if (tip_TipTranslationListQuery == null) {
                QueryBuilder<TipTranslation> queryBuilder = queryBuilder();
                // The null is only a placeholder for the single parameter, which each call
                // replaces through setParameter(0, ...).
                queryBuilder.where(Properties.TipIndex.eq(null));
                tip_TipTranslationListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the cached query, so setting the
        // parameter here does not interfere with other threads running it.
        Query<TipTranslation> query = tip_TipTranslationListQuery.forCurrentThread();
        // A null tipIndex produces the condition TIP_INDEX = NULL, which under SQL comparison
        // rules matches no rows, so the list comes back empty.
        query.setParameter(0, tipIndex);
        return query.list();
    }

}
