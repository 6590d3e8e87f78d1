/*
 * Observable record of one metric for JavaFX tables: id, name, weight, a critical flag and a count
 * of occurrences. The shorter constructors default weight to 0, critical to false and count to 1,
 * so a plain instance stands for a single occurrence that groupByMetricId can sum with others.
 */
package com.brinorix.nuggetsfinder.models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class MetricFx {
    private IntegerProperty id;
    private StringProperty  name;
    private IntegerProperty weight;
    private BooleanProperty critical;
    private IntegerProperty count;

    public MetricFx(int id, String name) {
        this(id, name, 0, false);
    }

    public MetricFx(int id, String name, int weight, boolean critical) {
        this(id, name, weight, critical, 1);
    }

    public MetricFx(int id, String name, int weight, boolean critical, int count) {
        this.id = new SimpleIntegerProperty(id);
        this.name = new SimpleStringProperty(name);
        this.weight = new SimpleIntegerProperty(weight);
        this.critical = new SimpleBooleanProperty(critical);
        this.count = new SimpleIntegerProperty(count);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Equality looks only at the id, so two entries for one metric with different counts or
     * weights compare equal; anything that is not a MetricFx, null included, is unequal.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof MetricFx)) {
            return false;
        }

        MetricFx other = (MetricFx) obj;

        if (other.getId().intValue() == this.getId().intValue()) {
            return true;
        }
        return false;
    }

    public Integer getId() {
        return id.get();
    }

    public IntegerProperty idProperty() {
        return id;
    }

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public Integer getWeight() {
        return weight.get();
    }

    public IntegerProperty weightProperty() {
        return weight;
    }

    public boolean isCritical() {
        return critical.get();
    }

    public BooleanProperty criticalProperty() {
        return critical;
    }

    /**
     * Number of occurrences; groupByMetricId sums it across entries sharing an id.
     */
    public Integer getCount() {
        return count.get();
    }

    public IntegerProperty countProperty() {
        return count;
    }
}
