package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * One link row: the id of each side, by the class of that side.
 */
public class RelationObject {
    private final Map<Class<?>, Long> values = new HashMap<>();

    /**
     * When both classes are the same, the second id replaces the first.
     */
    public RelationObject(Class<?> type, long id, Class<?> otherType, long otherId) {
        values.put(type, id);
        values.put(otherType, otherId);
    }

    public Long getValue(Class<?> type) {
        return values.get(type);
    }
}
