/*
 * Holds one operation as display strings and renders it as a semicolon-separated row whose columns
 * follow the header from getFieldName.
 */
package ru.ixsabex.cabinet.data;

//Операция
public class Tranzaction {
    /**
     * All values are strings filled by Partner queries; any of them can be null when a join found
     * nothing.
     */
    private String date, type, amountName, quantity, amount,codeAZS, order, cardName, carNumber;

    public static String getFieldName() {
        // The columns are date, operation type, wallet, quantity in litres, sum in rubles, card,
        // vehicle number, AZS and order number. Unlike toString rows, this header has no trailing
        // separator.
        return "Дата;Тип операции;Кошелек;Кол-во, л.;Сумма, руб.;Карта;Номер ТС;АЗС;№ заказа";
    }

    @Override
    public String toString() {
        // Every field is followed by ";", so each row ends with a separator. Null fields appear as
        // the text "null", and a value that contains ";" shifts every later column.
        StringBuilder fields = new StringBuilder();
        fields.append(getDate() + ";");
        fields.append(getType() + ";");
        fields.append(getAmountName() + ";");
        fields.append(getQuantity() + ";");
        fields.append(getAmount() + ";");
        fields.append(getCardName() + ";");
        fields.append(getCarNumber() + ";");
        fields.append(getCodeAZS() + ";");
        fields.append(getOrder() + ";");

        return fields.toString();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmountName() {
        return amountName;
    }

    public void setAmountName(String amountName) {
        this.amountName = amountName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCodeAZS() {
        return codeAZS;
    }

    public void setCodeAZS(String codeAZS) {
        this.codeAZS = codeAZS;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
