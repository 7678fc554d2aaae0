/*
 * Opens huuli.db through ORMLite and hands out one DAO per table. onCreate builds both tables when
 * the file does not exist yet. Each DAO is built on its first request and kept in a field, so
 * later calls on the same helper return the same object. Callers must be ready for the
 * SQLException those getters declare.
 */
package eq.mn.huuli.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local database: one table of categories and one of questions.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "huuli.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<CategoryItem, Integer> categoryItems;
    private Dao<QuestionItem, Integer> questionItems;

    public DatabaseHelper(Context context) {
        // The null is the cursor factory; version 1 is compared with the file's stored version to
        // decide whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CategoryItem.class);
            TableUtils.createTable(connectionSource, QuestionItem.class);
        } catch (SQLException e) {
            // Without both tables the database cannot be used, so the checked exception is
            // rethrown unchecked and stops the open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<CategoryItem, Integer> getCategoryItems() throws SQLException {
        if (categoryItems == null) {
            // getDao runs only on this first request; if it throws, the field stays null and the
            // next call tries again.
            categoryItems = getDao(CategoryItem.class);
        }
        return categoryItems;
    }

    public Dao<QuestionItem, Integer> getQuestionItems() throws SQLException {
        if (questionItems == null) {
            questionItems = getDao(QuestionItem.class);
        }
        return questionItems;
    }
}
