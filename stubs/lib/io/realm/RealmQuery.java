// Stand-in for Realm Java's RealmQuery (see Realm.java): equalTo filters, count and findFirst read.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<JsonElement> rows = new ArrayList<>();

    RealmQuery(Class<E> clazz, JsonArray table) {
        this.clazz = clazz;
        table.forEach(rows::add);
    }

    /**
     * Matching is loose in this stub: the text "5" equals the number 5, and 1 equals 1.0; Realm
     * Java throws on a value of the wrong type for the field.
     */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        String name = Realm.columnName(clazz, fieldName);
        rows.removeIf(row -> !matches(row.getAsJsonObject().get(name), value));
        return this;
    }

    private static boolean matches(JsonElement cell, Object value) {
        if (cell == null || cell.isJsonNull()) return value == null;
        if (value == null || !cell.isJsonPrimitive()) return false;
        JsonPrimitive p = cell.getAsJsonPrimitive();
        if (p.isNumber() && value instanceof Number) {
            return p.getAsBigDecimal().compareTo(new BigDecimal(value.toString())) == 0;
        }
        return p.getAsString().equals(value.toString());
    }

    public long count() {
        return rows.size();
    }

    public E findFirst() {
        return rows.isEmpty() ? null : Realm.GSON.fromJson(rows.get(0), clazz);
    }
}
