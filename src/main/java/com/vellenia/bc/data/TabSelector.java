/*
 * Lazily created shared holder of the selected tab index, which is -1 until setSelected is called;
 * the public constructor also allows separate instances.
 */
package com.vellenia.bc.data;

public class TabSelector {
    private static TabSelector instance;

    private int selected;

    public TabSelector() {
        selected = -1;
    }

    public static TabSelector getInstance() {
        if (instance == null) {
            instance = new TabSelector();
        }
        return instance;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int whichTab) {
        this.selected = whichTab;
    }
}
