/*
 * Base for models whose data lives in one JSON document: a subclass constructor passes the target
 * class and the raw JSON, and a Jackson mapper reads it into meta once, at construction.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Model whose information is kept as a meta JSON document
 * @param <T> Class the meta JSON is read into
 */
@Data
public abstract class BaseMetaModel<T> {
    /**
     * One mapper is shared by every instance and every subclass.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected T meta;

    /**
     * @param metaClass Class the meta JSON is read into
     * @param json Meta JSON; null, empty or unreadable JSON leaves meta null
     */
    protected BaseMetaModel(Class<T> metaClass, String json) {
        try {
            meta = StringUtils.isEmpty(json) ? null : MAPPER.readValue(json, metaClass);
        } catch (IOException e) {
            // Unreadable JSON leaves meta null
        }
    }
}
