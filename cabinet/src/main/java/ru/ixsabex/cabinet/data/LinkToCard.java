/*
 * Holds a card's ID, enabled flag and name as text, set by the constructor and afterwards only
 * read through getters.
 */
package ru.ixsabex.cabinet.data;

//Ссылка на карту организации
public class LinkToCard {
    private String cardID, enabled, name;

    public LinkToCard(String cardID, String enabled, String name) {
        this.cardID = cardID;
        this.enabled = enabled;
        this.name = name;
    }

    public String getCardID() {
        return cardID;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }
}
