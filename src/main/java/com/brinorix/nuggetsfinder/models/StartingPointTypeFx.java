package com.brinorix.nuggetsfinder.models;

/**
 * A starting point type with the name the type combo box shows.
 */
public class StartingPointTypeFx {
    private StartingPoints.Type type;
    private String displayName;

    public StartingPointTypeFx(StartingPoints.Type type, String displayName) {
        this.type = type;
        this.displayName = displayName;
    }

    public StartingPoints.Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
