/*
 * Maps Tip objects onto rows of the "class_Tip" table in a Realm. Each TipRealmProxy pairs a
 * ProxyState, which holds its Realm and row, with a TipColumnInfo of resolved column indices, and
 * every accessor checks that the Realm is valid before it touches a cell. Static helpers create or
 * validate the five-column table schema, fill new managed objects from a JSONObject or a
 * JsonReader stream, copy Tips into a Realm, and turn managed Tips back into detached Tip
 * instances. Equality and hashing go by Realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.sdk.datamodel.realmObjects.Tip;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses Tip so it can be used wherever a Tip is expected, while its accessors read and write
 * the row held by proxyState instead of fields.
 */
public class TipRealmProxy extends Tip implements RealmObjectProxy, TipRealmProxyInterface {

    /**
     * Holds the table's column index for each of the five fields, resolved by name once, so
     * accessors can address cells directly instead of looking up names on every call.
     */
    static final class TipColumnInfo extends ColumnInfo {
        public final long languageCodeIndex;
        public final long tipBodyIndex;
        public final long categoryBodyIndex;
        public final long tipIndexIndex;
        public final long categoryIndexIndex;

        /**
         * Resolves each index with getValidColumnIndex for the "Tip" class and records the same
         * name-to-index pairs in a map passed to setIndicesMap; the map is sized for the five
         * entries.
         */
        TipColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(5);
            this.languageCodeIndex = getValidColumnIndex(path, table, "Tip", "languageCode");
            indicesMap.put("languageCode", languageCodeIndex);
            this.tipBodyIndex = getValidColumnIndex(path, table, "Tip", "tipBody");
            indicesMap.put("tipBody", tipBodyIndex);
            this.categoryBodyIndex = getValidColumnIndex(path, table, "Tip", "categoryBody");
            indicesMap.put("categoryBody", categoryBodyIndex);
            this.tipIndexIndex = getValidColumnIndex(path, table, "Tip", "tipIndex");
            indicesMap.put("tipIndex", tipIndexIndex);
            this.categoryIndexIndex = getValidColumnIndex(path, table, "Tip", "categoryIndex");
            indicesMap.put("categoryIndex", categoryIndexIndex);

            setIndicesMap(indicesMap);
        }
    }

    private final TipColumnInfo columnInfo;
    private final ProxyState proxyState;

    TipRealmProxy(ColumnInfo columnInfo) {
        // The ColumnInfo argument must really be a TipColumnInfo; any other subclass fails here
        // with a ClassCastException.
        this.columnInfo = (TipColumnInfo) columnInfo;
        this.proxyState = new ProxyState<Tip>(Tip.class, this);
    }

    /**
     * Every getter calls checkIfValid on the Realm first, then reads the cell at the cached column
     * index from the current row; the index is only correct while the table layout matches what
     * validateTable checked.
     */
    @SuppressWarnings("cast")
    public String realmGet$languageCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.languageCodeIndex);
    }

    public void realmSet$languageCode(String value) {
        proxyState.getRealm$realm().checkIfValid();
        // A null value clears the cell with setNull instead of reaching setString; the column is
        // created nullable in initTable, and validateTable requires that.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.languageCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.languageCodeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$tipBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.tipBodyIndex);
    }

    public void realmSet$tipBody(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.tipBodyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.tipBodyIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$categoryBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.categoryBodyIndex);
    }

    public void realmSet$categoryBody(String value) {
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.categoryBodyIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.categoryBodyIndex, value);
    }

    /**
     * The integer cell is read as a long and narrowed to int, so only the low 32 bits survive: a
     * stored 4294967301 (2^32 + 5) comes back as 5. Values written through the int setter always
     * fit.
     */
    @SuppressWarnings("cast")
    public int realmGet$tipIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.tipIndexIndex);
    }

    /**
     * The int is widened to long for storage; the column is non-nullable, so unlike the string
     * setters there is no null branch.
     */
    public void realmSet$tipIndex(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.tipIndexIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public int realmGet$categoryIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.categoryIndexIndex);
    }

    public void realmSet$categoryIndex(int value) {
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.categoryIndexIndex, (long) value);
    }

    /**
     * Field names in column order, wrapped unmodifiable so callers of getFieldNames cannot change
     * the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("languageCode");
        fieldNames.add("tipBody");
        fieldNames.add("categoryBody");
        fieldNames.add("tipIndex");
        fieldNames.add("categoryIndex");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Returns the "class_Tip" table, first giving it its columns when the transaction has no such
     * table: three nullable string columns and two non-nullable integer columns, added in the
     * order of FIELD_NAMES. An existing table is returned as is without checking its columns;
     * validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Tip")) {
            Table table = transaction.getTable("class_Tip");
            table.addColumn(RealmFieldType.STRING, "languageCode", true);
            table.addColumn(RealmFieldType.STRING, "tipBody", true);
            table.addColumn(RealmFieldType.STRING, "categoryBody", true);
            table.addColumn(RealmFieldType.INTEGER, "tipIndex", false);
            table.addColumn(RealmFieldType.INTEGER, "categoryIndex", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Tip");
    }

    /**
     * Checks an existing "class_Tip" table against the expected schema and returns its column
     * indices, throwing RealmMigrationNeededException with the Realm path at the first mismatch.
     * Order: the table must exist and hold exactly five columns, then each field must be present
     * by name, have the right type, and have the right nullability.
     */
    public static TipColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Tip")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Tip class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Tip");
        // An exact count rejects both missing and extra columns; a table with 6 columns throws
        // "expected 5 but was 6" before any name is checked.
        if (table.getColumnCount() != 5) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 5 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // With the count fixed at 5, columns 0 to 4 cover the whole table; the map is keyed by
        // name, so the checks below do not depend on column order.
        for (long i = 0; i < 5; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks; its indices are looked up by name, and the
        // nullability checks below read columns through them.
        final TipColumnInfo columnInfo = new TipColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("languageCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'languageCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("languageCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'languageCode' in existing Realm file.");
        }
        // String fields must be nullable columns, matching how initTable creates them and how the
        // setters store null.
        if (!table.isColumnNullable(columnInfo.languageCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'languageCode' is required. Either set @Required to field 'languageCode' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("tipBody")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tipBody' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tipBody") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'tipBody' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.tipBodyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tipBody' is required. Either set @Required to field 'tipBody' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("categoryBody")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'categoryBody' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("categoryBody") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'categoryBody' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.categoryBodyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'categoryBody' is required. Either set @Required to field 'categoryBody' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("tipIndex")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tipIndex' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tipIndex") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'tipIndex' in existing Realm file.");
        }
        // Integer fields must be non-nullable, the reverse of the string checks, because they map
        // to primitive int.
        if (table.isColumnNullable(columnInfo.tipIndexIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tipIndex' does support null values in the existing Realm file. Use corresponding boxed type for field 'tipIndex' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("categoryIndex")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'categoryIndex' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("categoryIndex") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'categoryIndex' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.categoryIndexIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'categoryIndex' does support null values in the existing Realm file. Use corresponding boxed type for field 'categoryIndex' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Tip";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new Tip in realm, then sets only the fields whose keys appear in json; fields
     * whose keys are absent keep the new object's defaults.
     */
    @SuppressWarnings("cast")
    public static Tip createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Tip obj = realm.createObject(Tip.class);
        // A key present with JSON null sets the string to null, while a missing key is skipped, so
        // {"tipBody":null} clears tipBody but {} leaves it alone.
        if (json.has("languageCode")) {
            if (json.isNull("languageCode")) {
                ((TipRealmProxyInterface) obj).realmSet$languageCode(null);
            } else {
                ((TipRealmProxyInterface) obj).realmSet$languageCode((String) json.getString("languageCode"));
            }
        }
        if (json.has("tipBody")) {
            if (json.isNull("tipBody")) {
                ((TipRealmProxyInterface) obj).realmSet$tipBody(null);
            } else {
                ((TipRealmProxyInterface) obj).realmSet$tipBody((String) json.getString("tipBody"));
            }
        }
        if (json.has("categoryBody")) {
            if (json.isNull("categoryBody")) {
                ((TipRealmProxyInterface) obj).realmSet$categoryBody(null);
            } else {
                ((TipRealmProxyInterface) obj).realmSet$categoryBody((String) json.getString("categoryBody"));
            }
        }
        // Null for an int field throws IllegalArgumentException after the Tip was already created
        // and any string fields above were set; getInt throws JSONException for a value it cannot
        // read as an int.
        if (json.has("tipIndex")) {
            if (json.isNull("tipIndex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field tipIndex to null.");
            } else {
                ((TipRealmProxyInterface) obj).realmSet$tipIndex((int) json.getInt("tipIndex"));
            }
        }
        if (json.has("categoryIndex")) {
            if (json.isNull("categoryIndex")) {
                throw new IllegalArgumentException("Trying to set non-nullable field categoryIndex to null.");
            } else {
                ((TipRealmProxyInterface) obj).realmSet$categoryIndex((int) json.getInt("categoryIndex"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a newly created Tip, taking keys in whatever
     * order they arrive.
     */
    @SuppressWarnings("cast")
    public static Tip createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Tip obj = realm.createObject(Tip.class);
        // The reader must sit at the start of an object; beginObject consumes it and endObject
        // below consumes its end, leaving the reader just past this object for the caller.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("languageCode")) {
                // The null token must be consumed with skipValue before setting null, or the next
                // nextName call would meet a value instead of a name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TipRealmProxyInterface) obj).realmSet$languageCode(null);
                } else {
                    ((TipRealmProxyInterface) obj).realmSet$languageCode((String) reader.nextString());
                }
            } else if (name.equals("tipBody")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TipRealmProxyInterface) obj).realmSet$tipBody(null);
                } else {
                    ((TipRealmProxyInterface) obj).realmSet$tipBody((String) reader.nextString());
                }
            } else if (name.equals("categoryBody")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((TipRealmProxyInterface) obj).realmSet$categoryBody(null);
                } else {
                    ((TipRealmProxyInterface) obj).realmSet$categoryBody((String) reader.nextString());
                }
            } else if (name.equals("tipIndex")) {
                // As in the JSONObject path, null for an int field throws, here after the null
                // token is consumed; nextInt throws for a value it cannot read as an int.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field tipIndex to null.");
                } else {
                    ((TipRealmProxyInterface) obj).realmSet$tipIndex((int) reader.nextInt());
                }
            } else if (name.equals("categoryIndex")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field categoryIndex to null.");
                } else {
                    ((TipRealmProxyInterface) obj).realmSet$categoryIndex((int) reader.nextInt());
                }
            } else {
                // Skipping the value of any unrecognised key keeps the reader aligned on the next
                // name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object itself when it already belongs to a Realm with the same path on the same
     * thread, and otherwise copies it into realm.
     */
    public static Tip copyOrUpdate(Realm realm, Tip object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Checked before the path test, so an object from the same file but another thread's Realm
        // throws instead of being returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A plain Tip, or a proxy with no Realm, fails both tests and falls through to copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed Tip and copies all five fields from newObject through the interface
     * accessors.
     */
    public static Tip copy(Realm realm, Tip newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        Tip realmObject = realm.createObject(Tip.class);
        // The source-to-copy pair goes into cache before the fields are set, so callers sharing
        // this map can find the managed copy made for newObject.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((TipRealmProxyInterface) realmObject).realmSet$languageCode(((TipRealmProxyInterface) newObject).realmGet$languageCode());
        ((TipRealmProxyInterface) realmObject).realmSet$tipBody(((TipRealmProxyInterface) newObject).realmGet$tipBody());
        ((TipRealmProxyInterface) realmObject).realmSet$categoryBody(((TipRealmProxyInterface) newObject).realmGet$categoryBody());
        ((TipRealmProxyInterface) realmObject).realmSet$tipIndex(((TipRealmProxyInterface) newObject).realmGet$tipIndex());
        ((TipRealmProxyInterface) realmObject).realmSet$categoryIndex(((TipRealmProxyInterface) newObject).realmGet$categoryIndex());
        return realmObject;
    }

    /**
     * Builds an unmanaged Tip holding the current field values of realmObject, bounded by a depth
     * limit and sharing copies through cache. Returns null for a null object or when currentDepth
     * exceeds maxDepth: with maxDepth 0, depth 0 yields a copy and depth 1 yields null.
     */
    public static Tip createDetachedCopy(Tip realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Tip standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // cache maps each managed object to its detached copy and the lowest depth it was filled
        // at; a repeat visit at depth 2 with minDepth 2 returns the stored copy, while a visit at
        // depth 1 refills it and lowers minDepth to 1.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse the cached copy; refill it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (Tip) cachedObject.object;
            }
            standaloneObject = (Tip) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new Tip();
            // A new copy is registered at currentDepth before its fields are filled.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
        ((TipRealmProxyInterface) standaloneObject).realmSet$languageCode(((TipRealmProxyInterface) realmObject).realmGet$languageCode());
        ((TipRealmProxyInterface) standaloneObject).realmSet$tipBody(((TipRealmProxyInterface) realmObject).realmGet$tipBody());
        ((TipRealmProxyInterface) standaloneObject).realmSet$categoryBody(((TipRealmProxyInterface) realmObject).realmGet$categoryBody());
        ((TipRealmProxyInterface) standaloneObject).realmSet$tipIndex(((TipRealmProxyInterface) realmObject).realmGet$tipIndex());
        ((TipRealmProxyInterface) standaloneObject).realmSet$categoryIndex(((TipRealmProxyInterface) realmObject).realmGet$categoryIndex());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // Checked first so an invalid object yields "Invalid object" without calling the getters.
        // Otherwise output looks like Tip =
        // [{languageCode:en},{tipBody:null},{categoryBody:null},{tipIndex:3},{categoryIndex:0}],
        // with "null" written for null strings.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Tip = [");
        stringBuilder.append("{languageCode:");
        stringBuilder.append(realmGet$languageCode() != null ? realmGet$languageCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tipBody:");
        stringBuilder.append(realmGet$tipBody() != null ? realmGet$tipBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{categoryBody:");
        stringBuilder.append(realmGet$categoryBody() != null ? realmGet$categoryBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tipIndex:");
        stringBuilder.append(realmGet$tipIndex());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{categoryIndex:");
        stringBuilder.append(realmGet$categoryIndex());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the Realm and row of this proxy; copyOrUpdate reads it from other objects to compare
     * thread and path.
     */
    @Override
    public ProxyState realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the row's identity rather than its field values, matching equals: path, then table
     * name, then the row index folded to 32 bits by XORing its high half into the low half. For
     * row index 4294967297 (2^32 + 1), XOR with 1 gives 4294967296, which casts to int 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index in tables of the same name in
     * Realms at the same path; field values are not compared, so two rows with identical contents
     * are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact same class means a plain Tip never equals a proxy, even with
        // identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        TipRealmProxy aTip = (TipRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTip.proxyState.getRealm$realm().getPath();
        // Null-tolerant comparison: two null paths count as equal, a single null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTip.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last; it identifies the same row only once path and table name
        // already match.
        if (proxyState.getRow$realm().getIndex() != aTip.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
