/*
 * Shared singleton list of ObjectTree results: addAll appends, clear empties, and getChains hands
 * out the live list itself, so changes made through it show here.
 */
package com.brinorix.nuggetsfinder.jobs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeList {
    private static TreeList instance = new TreeList();

    public static TreeList getInstance() {
        return instance;
    }

    private List<ObjectTree> list;

    public TreeList() {
        list = new ArrayList<>();
    }

    public void clear() {
        list.clear();
    }

    public void addAll(Collection<ObjectTree> newChains) {
        list.addAll(newChains);
    }

    public List<ObjectTree> getChains() {
        return list;
    }
}
