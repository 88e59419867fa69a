/*
 * Holds one limit row as seven text fields, which Card.setLimits fills from its query columns.
 * Setters store values unchanged and getters return them, so any field is null when its column was
 * null.
 */
package ru.ixsabex.cabinet.data;

//Ограничение по кошельку карты
public class Limit {
    private String ID, name, amount, size, period, periodStart, rest;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    /**
     * The value Card.setLimits computes in SQL from the limit and credit rests, kept as text.
     */
    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }
}
