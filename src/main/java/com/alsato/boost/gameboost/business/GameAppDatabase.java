/*
 * SQLite helper behind a process-wide singleton that lists, adds and deletes games, keyed by
 * package and launch class so the same component can't be stored twice.
 */
package com.alsato.boost.gameboost.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsato.boost.gameboost.model.GameApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Game boost's game list: the game_app table holds one row per added game, in the order added.
 */
public class GameAppDatabase extends SQLiteOpenHelper {
    private static GameAppDatabase instance;

    private GameAppDatabase(Context context) {
        super(context, "game_boost.db", null, 1);
    }

    public static synchronized GameAppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity.
            instance = new GameAppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair is what lets addGameApp skip duplicates.
        db.execSQL("CREATE TABLE game_app (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, class_name TEXT NOT NULL, UNIQUE (package_name, class_name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<GameApp> getGameApps() {
        List<GameApp> gameApps = new ArrayList<>();
        // Sorting by the AUTOINCREMENT id returns games in insertion order; try-with-resources
        // closes the cursor.
        try (Cursor cursor = getReadableDatabase().query("game_app", new String[]{"package_name", "class_name"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                gameApps.add(new GameApp(cursor.getString(0), cursor.getString(1)));
            }
        }
        return gameApps;
    }

    public boolean addGameApp(GameApp gameApp) {
        ContentValues values = new ContentValues();
        values.put("package_name", gameApp.packageName);
        values.put("class_name", gameApp.className);
        // CONFLICT_IGNORE leaves an existing row untouched; the -1 result for a conflict or error
        // becomes false.
        return getWritableDatabase().insertWithOnConflict("game_app", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public void removeGameApps(Collection<GameApp> gameApps) {
        // One delete per game; an empty collection changes nothing, and a game not in the table
        // matches no row.
        for (GameApp gameApp : gameApps) {
            getWritableDatabase().delete("game_app", "package_name = ? AND class_name = ?",
                    new String[]{gameApp.packageName, gameApp.className});
        }
    }

    public void removePackage(String packageName) {
        // Deletes every launch component stored for the package.
        getWritableDatabase().delete("game_app", "package_name = ?", new String[]{packageName});
    }
}
