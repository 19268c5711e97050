/*
 * Holds one side menu entry: its display text, the DM_Service it is tied to and a symbol string,
 * all fixed at construction and read through getters.
 */
package it.velreria.app.engine.model;

public class SideMenuItem {

    private String text;
    private DM_Service service;
    private String symbol;

    public SideMenuItem(String text, DM_Service service, String symbol) {
        this.text = text;
        this.service = service;
        this.symbol = symbol;
    }

    public String getText(){
        return this.text;
    }

    public DM_Service getService(){
        return this.service;
    }

    public String getSymbol() {
        return symbol;
    }
}
