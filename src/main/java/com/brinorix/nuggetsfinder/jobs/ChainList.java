/*
 * Holds one process-wide list of chains that callers clear, fill and read. getChains returns the
 * live list, not a copy, and updateProperties asks each chain to update its properties.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.nuggetsfinder.models.ObjectChainFx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChainList {
	private static ChainList instance = new ChainList();
	
	public static ChainList getInstance() {
		return instance;
	}

	private List<ObjectChainFx> list = new ArrayList<>();
	
	public void clear() {
		list.clear();
	}
	
	public void addAll(Collection<ObjectChainFx> newChains) {
		list.addAll(newChains);
	}
	
	public List<ObjectChainFx> getChains() {
		return list;
	}
	
	public void updateProperties() {
		list.stream().forEach(c -> c.updateProperties());
	}
}
