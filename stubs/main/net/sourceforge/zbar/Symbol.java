// Stand-in for ZBar's decoded symbol (net.sourceforge.zbar.Symbol): the text a barcode holds.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
