/*
 * Mutable starting point made of a type, a value and a separate display value; toString shows the
 * type's display name from StartingPoints followed by the display value, never the raw value.
 */
package com.brinorix.nuggetsfinder.models;

import com.brinorix.nuggetsfinder.models.StartingPoints.Type;

public class StartingPointFx {
    private Type   type;
    private String value;
    private String displayValue;

    /**
     * Defaults to Type.stpType with empty value and display value.
     */
    public StartingPointFx() {
        this(Type.stpType, "", "");
    }

    public StartingPointFx(Type type, String value, String displayValue) {
        this.type = type;
        this.value = value;
        this.displayValue = displayValue;
    }

    @Override
    public String toString() {
        return String.format("%s: %s", StartingPoints.getDisplayName(type), displayValue);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }
}
