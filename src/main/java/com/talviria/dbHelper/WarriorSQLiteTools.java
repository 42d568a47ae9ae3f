/*
 * Keeps SQLite databases opened by name in m_DataBases. openOrCreateDatabase must run first for a
 * name: the other methods look the database up there, and a name never opened gives null and a
 * NullPointerException. createDataTable builds a CREATE TABLE IF NOT EXISTS statement from a
 * column map. replaceData inserts or replaces one row, and queryData reads rows back as maps of
 * column name to string.
 */
package com.talviria.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite 数据库工具：按库名保存打开的数据库
 */
public class WarriorSQLiteTools {
    private static WarriorSQLiteTools m_Inst;
    public static WarriorSQLiteTools getInstance() {
        if(m_Inst == null){
            m_Inst = new WarriorSQLiteTools();
        }
        return m_Inst;
    }

    private Map<String, SQLiteDatabase> m_DataBases = new HashMap<String, SQLiteDatabase>();

    /**
     * 打开或创建应用的数据库，并以库名保存
     */
    public void openOrCreateDatabase(Context context, String dbName){
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Opening the same name again replaces the entry and closes the earlier handle, so at most
        // one handle per name stays open.
        SQLiteDatabase oldDb = m_DataBases.put(dbName, db);
        if(oldDb != null){
            oldDb.close();
        }
    }

    /**
     * 表不存在时创建，"id" 列为主键
     * @param fields 列名 -> 类型
     */
    public void createDataTable(String dbName, String table, Map<String, String> fields){
        // Table, column names and types go into the SQL text as given, so they must be plain SQL
        // names and types.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
        // split is empty before the first column and ", " after it, so the list never starts with
        // a comma.
        String split = "";
        for(Map.Entry<String, String> entry : fields.entrySet()){
            sql.append(split).append(entry.getKey()).append(" ").append(entry.getValue());
            // For example {"id": "TEXT", "value": "TEXT"} on table t gives "CREATE TABLE IF NOT
            // EXISTS t (id TEXT PRIMARY KEY, value TEXT)"; the column order follows the map's
            // iteration order.
            if(entry.getKey().equals("id")){
                sql.append(" PRIMARY KEY");
            }
            split = ", ";
        }
        sql.append(")");
        m_DataBases.get(dbName).execSQL(sql.toString());
    }

    /**
     * 查询数据，每行为 列名 -> 值
     */
    public List<Map<String, String>> queryData(String dbName, String table, String[] columns, String selection,
                                               String[] selectionArgs, String groupBy, String having,
                                               String orderBy, String limit){
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
        Cursor cursor = m_DataBases.get(dbName).query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()){
                Map<String, String> dataMap = new HashMap<String, String>();
                for(int i = 0; i < cursor.getColumnCount(); i++){
                    // Every column is read with getString, so numbers come back as their text.
                    dataMap.put(cursor.getColumnName(i), cursor.getString(i));
                }
                dataList.add(dataMap);
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
        return dataList;
    }

    /**
     * 插入数据，id 相同时替换
     */
    public void replaceData(String dbName, String table, Map<String, String> data){
        ContentValues values = new ContentValues();
        for(Map.Entry<String, String> entry : data.entrySet()){
            values.put(entry.getKey(), entry.getValue());
        }
        // All values are stored as strings. When the table's "id" is the primary key, a row with
        // an existing id replaces the old row instead of failing.
        m_DataBases.get(dbName).replace(table, null, values);
    }
}
