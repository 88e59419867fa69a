/*
 * Holds a credit record's name, amount, size, period, price and rest as text, along with an auto
 * flag. Setters store values unchanged and getters return them with no checks, so any text field
 * can be null.
 */
package ru.ixsabex.cabinet.data;

//Кредит организации по кошельку
public class Credit {
    private String name, amount, size, period, price, rest;
    private boolean isAuto;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The flag is a primitive, so a new Credit reads false until setIsAuto is called.
     */
    public boolean getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(boolean isAuto) {
        this.isAuto = isAuto;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }
}
