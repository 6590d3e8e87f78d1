/*
 * Exports the selected T_ORDERS chain and checks the rows it wrote to the sample knowledge base:
 * the module, its objects, links, layout and the text of the summary. A second export of the same
 * chain has to pick a new name, because the first one is taken.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * Export to Enlighten: the selected chain becomes a view in the knowledge base.
 */
class ExportTest extends FxTest {

    /**
     * The table name is joined into the SQL, since an identifier cannot be a bound parameter; only
     * the module id is bound.
     */
    private long count(String table, int modId) throws Exception {
        return (Long) SampleDb.queryValue("select count(*) from " + table + " where idmod = ?", modId);
    }

    @Test
    void exportWritesTheViewAndNumbersATakenName() throws Exception {
        search();
        clickOn("T_ORDERS");
        clickOn("#bExport");
        // The name dialog offers "Nugget View for " followed by the chain's name.
        assertEquals("Nugget View for T_ORDERS", this.<TextField>node(".dialog-pane .text-field").getText());
        clickOn("OK");

        int modId = (Integer) SampleDb.queryValue("select idmod from mod where modnam = ?", "Nugget View for T_ORDERS");
        // The owner is taken from the new module row found by its name.
        assertEquals("OPE", SampleDb.queryValue("select idusr from mod where idmod = ?", modId));
        // 5 objects, 1 link in loop note, 4 violation details, 1 summary.
        assertEquals(11, count("modkey", modId));
        assertEquals(5, count("modlnk", modId));
        assertEquals(1, count("modroot", modId));
        assertEquals(3, count("modlay", modId));
        assertEquals(3, count("moddsprul", modId));
        // The counts are whole numbers that cannot be negative, so their product is 1 only when
        // each of the three tables holds exactly one row.
        assertEquals(1, count("modcom", modId) * count("moddfc", modId) * count("modvew", modId));
        // The loop note is the key object with height 35.
        assertEquals("Link in Loop", SampleDb.queryValue("select infval from objdsc o, modkey k"
                + " where o.idobj = k.idobj and k.idmod = ? and k.height = 35", modId));
        // The summary objects sit at x = 2000; string_agg in ordnum order joins their text back
        // into one string.
        String summary = (String) SampleDb.queryValue("select string_agg(infval, '' order by ordnum)"
                + " from objdsc o, modkey k where o.idobj = k.idobj and k.idmod = ? and k.x = 2000", modId);
        // Each object gets a heading "name - type" and then lines of the form "[weight, with +C on
        // some] count * rule", with a blank line between objects.
        assertTrue(summary.startsWith("Violation details for all objects\n\ndoPost - Java Method\n"
                + "[90+C] 1 * Avoid empty catch blocks\n[90+C] 1 * Avoid hard-coded passwords\n\nplaceOrder"));
        assertTrue(summary.contains("\n[90] 2 * Avoid SQL queries inside loops\n"));
        assertTrue(summary.endsWith("\n\nT_ORDERS - Table"));

        // Exporting the same chain again gives the taken name the suffix "#1".
        clickOn("#bExport");
        clickOn("OK");
        assertEquals(1L, SampleDb.queryValue("select count(*) from mod where modnam = ?", "Nugget View for T_ORDERS#1"));
    }
}
