/*
 * Contract for building SQL clause text from a table, columns, JSON conditions and an ordering,
 * and for preparing JSON data.
 */
package com.seltaren.ijinglelibrary.DB.JSQL;

import org.json.JSONException;
import org.json.JSONObject;

public interface SQLHelper {
    public String getSQLClause(String tableName, String[] _cols, JSONObject _conditions, boolean isClassGrouped, String _orderByCol) throws JSONException;
    public JSONObject prepareData(JSONObject _data);
}
