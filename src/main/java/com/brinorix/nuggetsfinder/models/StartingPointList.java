/*
 * Shared singleton holding a list of starting points; getList returns the live list, so callers
 * add and remove entries on it directly.
 */
package com.brinorix.nuggetsfinder.models;

import java.util.ArrayList;
import java.util.List;

public class StartingPointList {
    private List<StartingPointFx> list;
    private static StartingPointList instance = new StartingPointList();
    
    public static StartingPointList getInstance() {
        return instance;
    }
    
    public StartingPointList() {
        list = new ArrayList<>();
    }
    
    public List<StartingPointFx> getList() {
        return list;
    }

}
