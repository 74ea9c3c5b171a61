package com.common.app.network.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A request body whose public fields are sent as a form or query map.
 */
public class BaseBody {

    /**
     * Each public instance field that is not null, under its own name, as text.
     */
    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value != null) {
                    form.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }
}
