package com.obvovan.sdk.lmprinter;

import java.nio.charset.Charset;

/**
 * Replaces the text of one object of a transferred template, found by its name or by its index,
 * with a value encoded in the given charset.
 */
public class TemplateObjectReplacer {
    public enum Type {
        Name,
        Index
    }

    private final Type type;
    private final String value;
    private final String name;
    private final Integer index;
    private final Charset charsetForEncode;

    public TemplateObjectReplacer(String objectName, String value, Charset charsetForEncode) {
        this(Type.Name, value, objectName, null, charsetForEncode);
    }

    /**
     * The int is boxed into the Integer field, so an index replacer always has a non-null index.
     */
    public TemplateObjectReplacer(int objectIndex, String value, Charset charsetForEncode) {
        this(Type.Index, value, null, objectIndex, charsetForEncode);
    }

    /**
     * Exactly one of name and index is set, and it matches type. The public constructors are the
     * only way to reach this, so printTemplate reads just the field for the type.
     */
    private TemplateObjectReplacer(Type type, String value, String name, Integer index, Charset charsetForEncode) {
        this.type = type;
        this.value = value;
        this.name = name;
        this.index = index;
        this.charsetForEncode = charsetForEncode;
    }

    Type getTypeForDebug() {
        return type;
    }

    String getValueForDebug() {
        return value;
    }

    /**
     * Null for a replacer by index.
     */
    String getNameForDebug() {
        return name;
    }

    /**
     * Null for a replacer by name.
     */
    Integer getIndexForDebug() {
        return index;
    }

    Charset getCharsetForEncodeForDebug() {
        return charsetForEncode;
    }
}
