/*
 * Adds a searched_string text column to plain_note and fills it for existing notes with text built
 * from each note's type, locked flag, title and body. All rows are read through one cursor into
 * id/text pairs, and then each row is updated by id. A row whose built text is blank keeps a NULL
 * searched_string, because the column is added with no default.
 */
package com.melsavo.wenote.repository.migration;

import androidx.core.util.Pair;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.migration.Migration;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.model.PlainNote;
import com.melsavo.wenote.model.PlainNoteTypes;

import java.util.ArrayList;

public class Migration3To4 extends Migration {
    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE plain_note ADD COLUMN searched_string TEXT");

        Cursor cursor = null;

        try {
            cursor = database.query("SELECT id, type, locked, title, body FROM plain_note");

            cursor.moveToFirst();

            var idColumnIndex = -1;
            var typeColumnIndex = -1;
            var lockedColumnIndex = -1;
            var titleColumnIndex = -1;
            var bodyColumnIndex = -1;

            // Column indexes are looked up only when the table has at least one row. For an empty
            // table they stay -1, so the method returns right after adding the column.
            if (!cursor.isAfterLast()) {
                idColumnIndex = cursor.getColumnIndex("id");
                typeColumnIndex = cursor.getColumnIndex("type");
                lockedColumnIndex = cursor.getColumnIndex("locked");
                titleColumnIndex = cursor.getColumnIndex("title");
                bodyColumnIndex = cursor.getColumnIndex("body");
            }

            if (idColumnIndex == -1 ||
                    typeColumnIndex == -1 ||
                    lockedColumnIndex == -1 ||
                    titleColumnIndex == -1 ||
                    bodyColumnIndex == -1) {
                return;
            }

            // Read all rows first, then update them.
            var data = new ArrayList<Pair<Long, String>>();

            while (!cursor.isAfterLast()) {

                var id = cursor.getLong(idColumnIndex);
                PlainNote.Type type = PlainNoteTypes.getTypeByCode(cursor.getInt(typeColumnIndex));
                // Only a stored 1 counts as locked here, so any other value, such as 2, is passed
                // on as unlocked.
                var locked = cursor.getInt(lockedColumnIndex) == 1;
                var title = cursor.getString(titleColumnIndex);
                var body = cursor.getString(bodyColumnIndex);

                var searchedString = ObjectUtils.buildShareText(type, locked, title, body);

                if (!ObjectUtils.isBlank(searchedString)) {
                    data.add(Pair.create(id, searchedString));
                }

                cursor.moveToNext();
            }

            for (Pair<Long, String> pair : data) {
                var contentValues = new ContentValues();
                contentValues.put("searched_string", pair.second);
                // Each update targets one row by id and aborts on conflict, so a failing update
                // throws out of migrate and leaves the remaining pairs unwritten.
                database.update(
                        "plain_note",
                        SQLiteDatabase.CONFLICT_ABORT,
                        contentValues,
                        "id = ?",
                        new Object[]{pair.first});
            }
        } finally {
            // Runs on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
