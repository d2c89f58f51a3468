/*
 * Filters, orders and cursors are applied in memory over the whole collection on every run, so
 * queries that Firestore would fail for lack of a composite index run here without one.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Firestore's Query (Firebase is not served here). Each call returns a new query.
 * Values compare as Firestore compares them: by type first (null, booleans, numbers, timestamps,
 * strings, geopoints), then by value, so "0" never equals 0 and strings compare as strings. A
 * document lacking a filtered or ordered field is left out. Without orderBy, results come in
 * document-id order.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    private static final int EQUAL = 0, AT_LEAST = 1, AT_MOST = -1;

    final FirebaseFirestore db;
    final String collection;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private Object[] startAfter;
    private long limit = -1;

    Query(FirebaseFirestore db, String collection) {
        this.db = db;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(db, collection);
        query.filters.addAll(filters);
        query.orders.addAll(orders);
        query.startAfter = startAfter;
        query.limit = limit;
        return query;
    }

    /**
     * Field names are plain map keys, so a dotted name does not reach into a nested map as a
     * Firestore field path would.
     */
    private Query where(String field, int op, Object value) {
        Query query = copy();
        query.filters.add(new Object[]{field, op, value});
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, AT_LEAST, value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, AT_MOST, value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orders.add(new Object[]{field, direction});
        return query;
    }

    /**
     * Keeps the documents that come strictly after these values of the orderBy fields.
     */
    public Query startAfter(Object... fieldValues) {
        Query query = copy();
        query.startAfter = fieldValues;
        return query;
    }

    /**
     * Zero yields no documents and a negative value means no limit, whereas Firestore rejects any
     * limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        Task<QuerySnapshot> offline = db.offline();
        if (offline != null) {
            return offline;
        }
        List<QueryDocumentSnapshot> documents = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return FirebaseFirestore.done(new QuerySnapshot(documents, changes));
    }

    /**
     * The first event lists every match as ADDED; each later write that changes the result sends
     * its ADDED, MODIFIED and REMOVED documents, until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Watch watch = new Watch(this, listener);
        db.watch(watch);
        return () -> {
            watch.removed = true;
            db.unwatch(watch);
        };
    }

    List<QueryDocumentSnapshot> run() {
        List<Map.Entry<String, Map<String, Object>>> matches = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> entry : db.documents(collection).entrySet()) {
                if (matches(entry.getValue())) {
                    matches.add(entry);
                }
            }
        }
        Collections.sort(matches, (a, b) -> {
            boolean descending = false;
            for (Object[] order : orders) {
                descending = order[1] == Direction.DESCENDING;
                int c = compare(a.getValue().get(order[0]), b.getValue().get(order[0]));
                if (c != 0) {
                    return descending ? -c : c;
                }
            }
            int c = a.getKey().compareTo(b.getKey());
            return descending ? -c : c;
        });
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : matches) {
            if (startAfter != null && !isAfterCursor(entry.getValue())) {
                continue;
            }
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.add(new QueryDocumentSnapshot(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            if (!data.containsKey(filter[0])) {
                return false;
            }
            Object value = data.get(filter[0]);
            if (rank(value) != rank(filter[2])) {
                return false;
            }
            int op = (Integer) filter[1];
            int c = rank(value) == 6 ? (Objects.equals(value, filter[2]) ? 0 : 1) : compare(value, filter[2]);
            if ((op == EQUAL && c != 0) || (op == AT_LEAST && c < 0) || (op == AT_MOST && c > 0)) {
                return false;
            }
        }
        for (Object[] order : orders) {
            if (!data.containsKey(order[0])) {
                return false;
            }
        }
        return true;
    }

    private boolean isAfterCursor(Map<String, Object> data) {
        // Values beyond the number of orderBy clauses are ignored here, whereas Firestore rejects
        // a cursor with more values than orderings.
        for (int i = 0; i < startAfter.length && i < orders.size(); i++) {
            int c = compare(data.get(orders.get(i)[0]), startAfter[i]);
            if (orders.get(i)[1] == Direction.DESCENDING) {
                c = -c;
            }
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof GeoPoint) return 5;
        return 6;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                Number na = (Number) a, nb = (Number) b;
                if (isIntegral(na) && isIntegral(nb)) {
                    return Long.compare(na.longValue(), nb.longValue());
                }
                return Double.compare(na.doubleValue(), nb.doubleValue());
            case 3:
                return ((Timestamp) a).toDate().compareTo(((Timestamp) b).toDate());
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                GeoPoint ga = (GeoPoint) a, gb = (GeoPoint) b;
                int c = Double.compare(ga.getLatitude(), gb.getLatitude());
                return c != 0 ? c : Double.compare(ga.getLongitude(), gb.getLongitude());
            // Lists, maps and all other values tie here, whereas Firestore orders arrays and maps
            // element by element.
            default:
                return 0;
        }
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /**
     * One snapshot listener: remembers the last result to tell what changed.
     */
    static class Watch {
        private final Query query;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last;
        private volatile boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        String collection() {
            return query.collection;
        }

        void refresh() {
            List<QueryDocumentSnapshot> documents = query.run();
            Map<String, Map<String, Object>> now = new LinkedHashMap<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot document : documents) {
                now.put(document.getId(), document.getData());
                if (last == null || !last.containsKey(document.getId())) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!last.get(document.getId()).equals(document.getData())) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            if (last != null) {
                for (Map.Entry<String, Map<String, Object>> old : last.entrySet()) {
                    if (!now.containsKey(old.getKey())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED,
                                new QueryDocumentSnapshot(old.getKey(), old.getValue())));
                    }
                }
            }
            boolean first = last == null;
            last = now;
            if (first || !changes.isEmpty()) {
                final QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
                query.db.post(() -> {
                    if (!removed) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        }
    }
}
