/*
 * Merges metric entries sharing an id into one entry with the summed count, e.g. id 7 with counts
 * 2 and 1 becomes id 7 count 3; output order follows the grouping map, not the input, and an empty
 * list gives an empty one.
 */
package com.brinorix.nuggetsfinder.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MetricFxListUtil {

    public static List<MetricFx> groupByMetricId(List<MetricFx> list) {
        Map<Integer, Integer> map = list.stream().collect(
                Collectors.groupingBy(MetricFx::getId, Collectors.summingInt(MetricFx::getCount)));

        List<MetricFx> groupedList = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {

            // Any entry with this id supplies name, weight and critical flag; one always exists
            // because the key came from the same list.
            MetricFx metricFx = list.stream().filter(m -> m.getId().intValue() == entry.getKey().intValue()).findAny()
                    .get();

            groupedList.add(new MetricFx(entry.getKey(), metricFx.getName(), metricFx.getWeight(),
                    metricFx.isCritical(), entry.getValue()));
        }

        return groupedList;
    }
}
