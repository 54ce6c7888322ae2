package com.telvilix.mhsdk.util;

import android.database.Cursor;

import com.telvilix.mhsdk.watch.WatchEventCollection;

import java.util.Collection;

/**
 * How a factory object comes to be: filled from a database row, or created empty for a batch of
 * ids that are then fetched. The factory calls onCreated on the new object before it announces it,
 * with source as the cause of its Added event.
 */
public abstract class ObjectCreatingInfo<T> {

    /**
     * A persistence that fills a new object from its row.
     */
    public interface IPersistence<T> {
        void fillContact(T obj, Cursor cursor);
    }

    /**
     * The cause told with the new object: LOAD when it came from the database, null otherwise.
     */
    public final WatchEventCollection.Cause source;

    /**
     * source may be null.
     */
    protected ObjectCreatingInfo(WatchEventCollection.Cause source) {
        this.source = source;
    }

    public abstract void onCreated(T obj);

    /**
     * Filled from the cursor's current row, which must stay there until onCreated returns.
     */
    public static class CreatedByCursor<T> extends ObjectCreatingInfo<T> {
        private final IPersistence<T> persistence;
        private final Cursor cursor;

        public CreatedByCursor(IPersistence<T> persistence, Cursor cursor) {
            // LOAD tells watchers that the object came from the database and is not newly made.
            super(WatchEventCollection.Cause.LOAD);
            this.persistence = persistence;
            this.cursor = cursor;
        }

        @Override
        public void onCreated(T obj) {
            // Reads the cursor's current row, so the cursor must not move or close before this
            // returns.
            persistence.fillContact(obj, cursor);
        }
    }

    /**
     * Created empty, as one of the ids of a batch that is fetched next.
     */
    public static class CreatedByBatch<T> extends ObjectCreatingInfo<T> {
        private final Collection<Long> ids;

        public CreatedByBatch(Collection<Long> ids) {
            // No cause, since objects of a batch do not come from the database.
            super(null);
            this.ids = ids;
        }

        @Override
        public void onCreated(T obj) {
            // Only logs; the object stays empty here, and its fields come from the fetch that
            // follows.
            MxLog.debug(obj, "of batch", ids.size());
        }
    }
}
