/*
 * Tests how violations are selected and weighted. ViolationsImpl is queried per object with a
 * second id argument and a set of excluded metric ids. CastObjectFx filters those violations by
 * the weight and critical settings of DisplayOptions, and ObjectChainFx groups them across its
 * objects. One connection stays open for the whole class, and violations for the sample ids are
 * added to the shared ObjectsViolations instance before any test runs. DisplayOptions is reloaded
 * before each test because the tests change its weight and critical settings.
 */
package com.brinorix.nuggetsfinder.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.db.dao.ViolationsImpl;
import com.brinorix.nuggetsfinder.DisplayOptions;
import com.brinorix.nuggetsfinder.SampleDb;
import com.brinorix.nuggetsfinder.models.CastObjectFx;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.util.ConnectionUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The violation rules: health factor and excluded metrics, the display filter, the violation index
 * and grouping by metric.
 */
class ViolationRulesTest {
    private static Connection connection;

    @BeforeAll
    static void sample() throws Exception {
        SampleDb.load();
        connection = ConnectionUtil.getConnection();
        // Fills the shared ObjectsViolations instance for ids 1 to 9 once, using the open
        // connection.
        for (int id = 1; id <= 9; id++) {
            ObjectsViolations.getInstance().addViolations(connection, id, 60017);
        }
    }

    @AfterAll
    static void dropSample() throws Exception {
        // The connection is closed before the sample it reads is dropped.
        connection.close();
        SampleDb.drop();
    }

    @BeforeEach
    void defaultFilters() {
        DisplayOptions.load();
    }

    /**
     * Formats each metric as id, count and weight, for example "7101x1@90". Sorting makes the
     * comparison independent of the order in which the metrics are returned.
     */
    private static List<String> ids(List<MetricFx> metrics) {
        return metrics.stream().map(m -> m.getId() + "x" + m.getCount() + "@" + m.getWeight()).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void healthFactorAndExcludedMetricsSelectTheViolations() {
        ViolationsImpl violations = new ViolationsImpl();
        assertEquals(List.of("7101x1@90", "7301x1@80"), ids(violations.getViolations(connection, 3, 60017, Set.of())));
        // Excluding 7301 drops only that metric. Other values of the second argument change the
        // weight of 7101 or leave no violations at all.
        assertEquals(List.of("7101x1@90"), ids(violations.getViolations(connection, 3, 60017, Set.of(7301))));
        assertEquals(List.of("7101x1@45"), ids(violations.getViolations(connection, 3, 60013, Set.of())));
        assertEquals(List.of(), ids(violations.getViolations(connection, 3, 60016, Set.of())));
        assertEquals(90, violations.getMaxWeight(connection, 60017));
    }

    @Test
    void weightAndCriticalFilterTheViolations() {
        CastObjectFx save = new CastObjectFx(3, false);
        CastObjectFx placeOrder = new CastObjectFx(4, false);
        assertEquals(List.of("7101x1@90", "7301x1@80"), ids(save.getViolations(false)));
        // placeOrder's only violation, 7601 at weight 20, is removed by the default filter. The
        // "Any" and "All" calls ignore that filter.
        assertFalse(placeOrder.hasViolations(false));
        assertTrue(placeOrder.hasAnyViolations(false));
        assertEquals(List.of("7601x1@20"), ids(placeOrder.getAllViolations(false)));

        DisplayOptions.getInstance().setWeight(95);
        // At weight 95, 7301 drops out while 7101 stays. After critical is turned off, nothing
        // from save passes.
        assertEquals(List.of("7101x1@90"), ids(save.getViolations(false)));
        DisplayOptions.getInstance().setCritical(false);
        assertFalse(save.hasViolations(false));
        assertEquals(0, save.getViolationCount(false));
    }

    @Test
    void violationIndexWeighsRepeatsAndCountsFilteredViolationsOnly() {
        CastObjectFx insertOrder = new CastObjectFx(2, false);
        // 7201 twice at weight 90: 90 * 1.25 = 112.5, rounded to 113; 7501 (weight 30) is filtered.
        assertEquals(113, insertOrder.getViolationIndex(false));
        DisplayOptions.getInstance().setWeight(0);
        // With weight 0, 7501 passes as well: 112.5 + 30 = 142.5, rounded to 143.
        assertEquals(143, insertOrder.getViolationIndex(false));
    }

    @Test
    void chainGroupsViolationsByMetric() {
        ObjectChainFx chain = new ObjectChainFx();
        chain.addCastObject(new CastObjectFx(3, false));
        // This object is created with the flag set to true, which yields the single link in a loop
        // counted below.
        chain.addCastObject(new CastObjectFx(4, true));
        chain.addCastObject(new CastObjectFx(5, false));
        // 7101 is counted twice because both save and id 5 carry it. 7601 appears only in the
        // unfiltered grouping below.
        assertEquals(List.of("7101x2@90", "7301x1@80", "7401x1@90"), ids(chain.getViolationsGroupedByMetric()));
        assertEquals(List.of("7101x2@90", "7301x1@80", "7401x1@90", "7601x1@20"),
                ids(chain.getAllViolationsGroupedByMetric()));
        assertEquals(3, chain.getDistinctViolations());
        assertEquals(1, chain.getLinksInLoop());
        // Only save and id 5 have violations that pass the filter.
        assertEquals(2, chain.getNbrOfObjectsWithViolations());

        DisplayOptions.getInstance().setWeight(85);
        // The chain recomputes its totals here, so the values checked next reflect weight 85.
        chain.updateProperties();
        assertEquals(2, chain.getDistinctViolations());
        // 7301 at weight 80 is gone, leaving two 7101 and one 7401, each at weight 90.
        assertEquals(90 + 90 + 90, chain.getViolationIndex());
    }
}
